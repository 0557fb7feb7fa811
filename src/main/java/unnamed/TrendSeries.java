/*
 * Splits a sample's closing prices into rise and fall series, smooths each with an
 * AverageCalculator and derives a per-bar strength from the smoothed totals. Each compute call
 * allocates new arrays of length coef and reads the first coef bars.
 */
package unnamed;

/**
 * 价、量趋势序列：上升、下降序列及其平滑后的总量和相对强度
 **/
public final class TrendSeries 
{
    private AverageCalculator smoother = new AverageCalculator();

    public int[] positions;
    
    //price
    public int[] ups;//rise
    public int[] upSums;//总势能
    public int[] downs;//fall
    public int[] downSums;//总势能
    
    /** 根据一个普通的序列(走势线、量线) 计算其上升、下降序列及趋势强度 **/
    public final boolean compute(Sample sa, int coef, int n1, int sumScale) 
    {
        int i;
        
        this.positions = new int[coef];
        this.ups = new int[coef];
        this.upSums = new int[coef];
        this.downs = new int[coef];
        this.downSums = new int[coef];
        
        //统计涨跌量
        int v;
        // The first bar has no predecessor, so half its close seeds both series. Example: closes
        // 10, 12, 11 give ups 5, 2, 0 and downs 5, 0, 1; an unchanged close counts as a zero fall.
        this.ups[0] = this.downs[0] = sa.bars[0].close / 2;
        for (i = 1; i < coef; i++) 
        {
            if ((v = sa.bars[i].close - sa.bars[i-1].close) > 0) 
            {
                this.ups[i] = v;
                this.downs[i] = 0;
            }
            else 
            {
                this.ups[i] = 0;
                this.downs[i] = -v;
            }
        }
        
        //平滑
        //总势能
        this.smoother.filterValues(this.ups, this.upSums, coef, n1, sumScale); 
        this.smoother.filterValues(this.downs, this.downSums, coef, n1, sumScale);
        
        //趋势势力...
        for (i = 0; i < coef; i++) 
        {
            // Each position passes the smoothed rise and the sum of both smoothed series to
            // AverageCalculator.percentOf.
            this.positions[i] = AverageCalculator.percentOf(this.upSums[i], this.upSums[i] + this.downSums[i], 50);
        }
        
        return true;
    }
}
