package prisavia.data;

import java.util.List;

/**
 * Atomエントリー
 */
public class AtomEntry extends com.sun.syndication.feed.atom.Entry {
    /**
     * Raw lists with no element type; all three stay null until set, so readers must check for
     * null rather than assume an empty list.
     */
    private List resources;
    private List comments;
    private List trackbacks;

    /**
     * Getter for commentのList
     * @return comment
     */
    public List getComments() {
        return this.comments;
    }

    /**
     * Setter for commentのList
     * @param comments commentのList
     */
    public void setComments(List comments) {
        this.comments = comments;
    }

    /**
     * Getter for resourceのList
     * @return resource
     */
    public List getResources() {
        return this.resources;
    }

    /**
     * Setter for resourceのList
     * @param resources resourceのList
     */
    public void setResources(List resources) {
        this.resources = resources;
    }

    /**
     * Getter for trackbackのList
     * @return trackback
     */
    public List getTrackbacks() {
        return this.trackbacks;
    }

    /**
     * Setter for trackbackのList
     * @param trackbacks trackbackのList
     */
    public void setTrackbacks(List trackbacks) {
        this.trackbacks = trackbacks;
    }
}
