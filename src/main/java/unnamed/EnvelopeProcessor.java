/*
 * Runs the input through the shared smoother twice, with parameters 10 and 50, and stores the
 * first result minus the second in buffers[0]. It then filters that difference with parameter 10
 * into buffers[1], and the getters return both 120-slot arrays.
 */
package unnamed;

public final class EnvelopeProcessor{
    public AverageCalculator smoother = new AverageCalculator();
    private int[][] buffers = new int[2][120];

    public final void process(Sample input, int count)
    {
        this.smoother.applyFilter(input, this.buffers[0], count, 10, 2);
        this.smoother.applyFilter(input, this.buffers[1], count, 50, 2);
        for(int i = 0; i < count; i++){
            this.buffers[0][i] = this.buffers[0][i] - this.buffers[1][i];
        }
        this.smoother.filterValues(this.buffers[0], this.buffers[1], count, 10, 2);
    }

    public final int[] getFirstBuffer()
    {
        return this.buffers[0];
    }

    public final int[] getSecondBuffer()
    {
        return this.buffers[1];
    }
}
