package com.lormerex.net;

import java.util.Iterator;
import java.util.Objects;

public class StringUtils {
    /**
     * Joins the elements of an iterator into a single string - comma separated.
     *
     * @param iterator The collection to join.
     * @return The joined string.
     */
    public static String join(Iterator<?> iterator) {
        // handle null, zero and one elements before building a buffer
        if (iterator == null)
            return null;
        // No elements gives "", while a null iterator gives null.
        if (iterator.hasNext() == false)
            return "";
        Object first = iterator.next();
        // A single element returns its string form, or "" when it is null.
        if (iterator.hasNext() == false)
            return Objects.toString(first, "");

        // two or more elements
        StringBuilder buf = new StringBuilder(256); // Java default is 16, probably too small
        if (first != null)
            buf.append(first);

        while (iterator.hasNext()) {
            // Null elements add nothing but still get a separator, e.g. [a, null, b] gives "a,,b".
            buf.append(',');
            Object obj = iterator.next();
            if (obj != null)
                buf.append(obj);
        }
        return buf.toString();
    }
}
