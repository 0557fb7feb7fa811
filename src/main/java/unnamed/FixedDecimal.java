package unnamed;

/**
 * Represents a decimal number.
 * 
 */
public final class FixedDecimal 
{
    /** Integer part, for example "123" in "123.45". */
    private int intPart;
    
    /** Fractional part, for example "45" in "123.45" */
    private int[] digits;
    
    /** Precision */
    public int decimals;

    public FixedDecimal() 
    {
        this.digits = new int[10];
        this.intPart = 0;
        this.decimals = 2;  // default 2 digits
        for (int i = 0; i < 10; i++) 
        {
            this.digits[i] = 0;
        }
    }

    /** Calculates the quotient of two integers, and stores it in this object. */
    public final void divide(int number, int divisor) 
    {
        this.intPart = number / divisor;
        number -= this.intPart * divisor;
        for (int i = 0; i < this.decimals; i++) 
        {
            number *= 10;
            this.digits[i] = number / divisor;
            number -= this.digits[i] * divisor;
        }
    }

    /** Returns the stored value multiplied by the given scale. */
    public final int scaledValue(int scale) 
    {
        long v = (long) this.intPart * power(10, this.decimals);
        for (int i = 0; i < this.decimals; i++) 
        {
            v += this.digits[i] * power(10, this.decimals - i - 1);
        }
        return (int) ((v * scale) / power(10, this.decimals));
    }

    /** Returns the string representation of this object. */
    public final String toString() 
    {
        // Digits are appended one by one without padding or rounding, so negative remainders print
        // as separate signed digits.
        String s = String.valueOf(this.intPart) + ".";
        for (int i = 0; i < this.decimals; i++) 
        {
            s = s + String.valueOf(this.digits[i]);
        }
        return s;
    }

    /**
     * Powers the given number to the given level.
     * @param number the base
     * @param level the power
     * @return the product
     */
    private static int power(int number, int level) 
    {
        int v = 1;
        for (int i = 0; i < level; i++) 
        {
            v *= number;
        }
        return v;
    }
}
