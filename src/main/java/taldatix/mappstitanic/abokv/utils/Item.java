/*
 * Plain holder for one entry's texts and asset names.
 */
package taldatix.mappstitanic.abokv.utils;

public class Item
{
    public String description, fileName, imagePath, title;
    /**
     * The argument order is description, file name, title, image path.
     */
    public Item(String d, String fi, String t, String i)
    {
        description = d;
        fileName = fi;
        title = t;
        imagePath = i;
    }
}
