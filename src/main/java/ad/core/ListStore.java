/*
 * Serializable holder of two raw lists, items and history, both created empty so neither starts
 * null.
 */
package ad.core;

import java.io.Serializable;
import java.util.ArrayList;

public final class ListStore implements Serializable {

    public ArrayList items;
    public ArrayList history;

    public ListStore() {
        this.items = new ArrayList<>();
        this.history = new ArrayList<>();
    }
}
