/*
 * Holds a draw item's code, data ID and value; ConfigNode.parseDrawData fills it.
 */
package unnamed;

public final class DataItem 
{
    public String code;
    
    public String dataId;
    
    public String value;
    
    public DataItem(String code) 
    {
        this.code = code;
    }
}
