// Stand-in for the store's in-app purchasing SDK: the billing service is not rebuilt here.
// An offset is the count of purchases the store had recorded when it was handed out.
package com.amazon.inapp.purchasing;

public class Offset
{
    public static final Offset BEGINNING = new Offset(0);

    final int position;

    Offset(int position)
    {
        this.position = position;
    }

    public static Offset fromString(String value)
    {
        return new Offset(Integer.parseInt(value));
    }

    @Override
    public String toString() { return String.valueOf(position); }
}
