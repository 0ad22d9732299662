/*
 * Holds one navigation menu entry as a label, a url, a code and a list of child entries, so
 * entries nest into a tree. The alias accessors below read and write those same three fields,
 * which lets each feed reader use its own key names.
 */
package norvirio.apps.rtvonline;

import java.util.ArrayList;

public class NavGroup {
    private String label;
    private String url;
    private String code;
    /**
     * Stays null until setChildren is called; nothing here starts it as an empty list.
     */
    private ArrayList<NavGroup> children;


    public ArrayList<NavGroup> getChildren() {
        return children;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }
    public String getCode(){ return code; }


    public void setChildren(ArrayList<NavGroup> children) {
        this.children = children;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    // The menu feeds' readers and writers name the same three values otherwise.
    public String getTitle() { return label; }
    public String getName() { return label; }
    public void setTitle(String label) { this.label = label; }
    public void setName(String label) { this.label = label; }
    public void setCatName(String label) { this.label = label; }
    public void setLink(String url) { this.url = url; }
    public void setDataUrl(String url) { this.url = url; }
    public String getId() { return code; }
    public String getCategoryId() { return code; }
    public void setId(String code) { this.code = code; }
}
