package norvirio.apps.rtvonline;

import java.util.ArrayList;

/**
 * One drawer menu entry. A null url makes a click clear the cache and return to MainActivity.
 * children may be null.
 */
public class NavGroup {
    private String label;
    private String url;
    private String code;
    private ArrayList<MenuChild> children;


    public ArrayList<MenuChild> getChildren() {
        return children;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }
    public String getCode(){ return code; }


    public void setChildren(ArrayList<MenuChild> children) {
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

}
