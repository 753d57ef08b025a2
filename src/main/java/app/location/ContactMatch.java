/*
 * Holds the result of matching one SosContact: the contact, a label, a match count, found and
 * complete flags, and a priority that sorts unset entries last.
 */
package app.location;

public class ContactMatch {
    private SosContact contact;
    private boolean complete = false;
    private boolean found;
    private int matchCount;
    private String matchLabel;
    /**
     * Starts at Integer.MAX_VALUE, so an entry whose priority is never set ranks after any entry
     * that received a real priority when sorted by ascending value.
     */
    private int priority = Integer.MAX_VALUE;

    public SosContact getContact() {
        return this.contact;
    }

    public String getMatchLabel() {
        return this.matchLabel;
    }

    public int getMatchCount() {
        return this.matchCount;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isFound() {
        return this.found;
    }

    public boolean isComplete() {
        return this.complete;
    }

    /**
     * True for a freshly created object too, because matchCount defaults to 0 until setMatchCount
     * is called.
     */
    public boolean hasNoMatches() {
        return this.matchCount == 0;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
