package org.java_websocket.drafts;

/**
 * Package-private Throwable that only carries a preferred size, set in the constructor and read
 * back through getPreferedSize.
 */
class IncompleteException extends Throwable {

    /**
     * Preferred size carried by this exception
     */
    private int preferedSize;

    public IncompleteException( Draft_10 draft, int preferedSize ) {
        this.preferedSize = preferedSize;
    }

    public int getPreferedSize() {
        return preferedSize;
    }
}
