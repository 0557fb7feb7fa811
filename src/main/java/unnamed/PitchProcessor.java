/*
 * Runs the input through the smoother with parameters 12 and 26 and keeps their difference in
 * buffers[0]. It filters that difference with 9 into buffers[1], then writes buffers[0] minus
 * buffers[1] into output.
 */
package unnamed;

public final class PitchProcessor {
    public AverageCalculator smoother = new AverageCalculator();
    private int[][] buffers = new int[2][241];
    public int[] output = new int[241];

    public final boolean process(Sample input, int count)
    {
        this.smoother.applyFilter(input, this.buffers[0], count, 12, 2);
        this.smoother.applyFilter(input, this.buffers[1], count, 26, 2);
        for(int i = 0; i < count; i++){
            this.buffers[0][i] -= this.buffers[1][i];
        }
        this.smoother.filterValues(this.buffers[0], this.buffers[1], count, 9, 2);
        for(int i = 0; i < count; i++){
            this.output[i] = this.buffers[0][i] - this.buffers[1][i];
        }
        return true;
    }

    /**
     * Does the same steps as the Sample overload but reads a plain int array with filterValues
     * instead of applyFilter. Both overloads always return true and overwrite the first count
     * slots of both buffers and of output.
     */
    public final boolean process(int[] input, int count)
    {
        this.smoother.filterValues(input, this.buffers[0], count, 12, 2);
        this.smoother.filterValues(input, this.buffers[1], count, 26, 2);
        for(int i = 0; i < count; i++){
            this.buffers[0][i] -= this.buffers[1][i];
        }
        this.smoother.filterValues(this.buffers[0], this.buffers[1], count, 9, 2);
        for(int i = 0; i < count; i++){
            this.output[i] = this.buffers[0][i] - this.buffers[1][i];
        }
        return true;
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
