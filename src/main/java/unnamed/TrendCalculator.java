package unnamed;

/**
 * All series are fixed at 120 entries, so a count above 120 throws inside compute. The exception
 * is swallowed, leaving later entries as they were.
 */
public final class TrendCalculator {

    // helper for computing moving averages and percentages
    public AverageCalculator mathUtil;

    private int[] ranges;        // true ranges for each period
    private int[] weights;       // 14-period average of the true ranges
    private int[] rises;         // up-move amounts per period
    private int[] riseTotals;    // 14-period average of the up-moves
    private int[] falls;         // down-move amounts per period
    private int[] fallTotals;    // 14-period average of the down-moves
    public int[] upRatio;        // direction score (up side)
    public int[] downRatio;      // direction score (down side)
    private int[] spread;        // gap between up and down ratios
    public int[] smoothed;       // final filtered trend strength series
    public int[] sortedSpread;   // spread after 14-period averaging

    public TrendCalculator() {
        this.mathUtil = new AverageCalculator();
        ranges = new int[120];
        weights = new int[120];
        rises = new int[120];
        riseTotals = new int[120];
        falls = new int[120];
        fallTotals = new int[120];
        upRatio = new int[120];
        downRatio = new int[120];
        spread = new int[120];
        smoothed = new int[120];
        sortedSpread = new int[120];
    }

    // produce all trend strength series from the price sample
    public final void compute(Sample sample, int count) {
        try {
            // Ranges and moves must be filled before they are averaged.
            this.computeRanges(sample, count);
            this.computeTrends(sample, count);

            // smooth ranges and moves with a 14-period moving average
            AverageCalculator.movingAverage(ranges, weights, count, 14);
            AverageCalculator.movingAverage(rises, riseTotals, count, 14);
            AverageCalculator.movingAverage(falls, fallTotals, count, 14);

            int i;
            for (i = 0; i < count; i++) {
                // Avoids division by zero by setting both ratios to 100.
                if (weights[i] == 0) {
                    upRatio[i] = downRatio[i] = 100;
                } else {
                    // Integer percentages, e.g. riseTotals 7 over weights 20 gives 35.
                    upRatio[i] = (riseTotals[i] * 100) / weights[i];
                    downRatio[i] = (fallTotals[i] * 100) / weights[i];
                }
                spread[i] =
                    AverageCalculator.percentOf(Math.abs(upRatio[i] - downRatio[i]),
                                   Math.abs(upRatio[i] + downRatio[i]),
                                   100);
            }

            AverageCalculator.movingAverage(spread, sortedSpread, count, 14);


            smoothed[0] = sortedSpread[0];
            // The first 14 values have no entry 14 periods back, so they are averaged with entry
            // 0. Later values use i - 14, e.g. 30 and 10 give 20.
            for (i = 0; i < Math.min(count, 14); i++) {
                smoothed[i] = (sortedSpread[i] + sortedSpread[0]) / 2;
            }

            for (i = 14; i < count; i++) {
                smoothed[i] = (sortedSpread[i] + sortedSpread[i - 14]) / 2;
            }

        } catch (Exception ignored) {
        }
    }

    private void computeRanges(Sample sample, int count) {
        int i, r, m, k;
        // The first bar has no previous bar, so only close minus low is used.
        ranges[0] = sample.bars[0].close - sample.bars[0].low;

        for (i = 1; i < count; i++) {
            r = Math.abs(sample.bars[i].close - sample.bars[i].low);
            m = Math.abs(sample.bars[i].close - sample.bars[i - 1].high);
            k = Math.abs(sample.bars[i].low - sample.bars[i - 1].high);
            // The largest of three distances, two of them measured against the previous bar's
            // high.
            ranges[i] = Math.max(Math.max(r, m), k);
        }

    }

    // accumulate up-side and down-side directional moves between periods
    private void computeTrends(Sample sample, int count) {
        int i, dU, dD;
        rises[0] = falls[0] = 0;
        for (i = 1; i < count; i++) {
            rises[i] = falls[i] = 0;
            dU = sample.bars[i].close - sample.bars[i - 1].close;
            dD = sample.bars[i].low - sample.bars[i - 1].low;


            // At most one of rises and falls is nonzero per bar. A rise needs a higher close and
            // either a low that did not drop or a rise larger than the drop. A fall is the mirror
            // case.
            if (dU > 0 && (dD >= 0 || (Math.abs(dU) - Math.abs(dD)) > 0)) {
                rises[i] = Math.abs(dU);
            }
            if (dD < 0 && (dU <= 0 || (Math.abs(dD) - Math.abs(dU)) > 0)) {
                falls[i] = Math.abs(dD);
            }
        }

    }
}
