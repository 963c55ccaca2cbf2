/*
 * Holds an app version record: a version string, an int force value and a link, plus the error
 * code and message inherited from BeanParent.
 */
package cn.xs8.app.content;

public class AppVersion extends BeanParent {
    private String version;
    private int force;
    private String link;

    /**
     * Leaves all three fields unset, so the strings stay null until set.
     */
    public AppVersion() {
        super();
    }

    public AppVersion(String version, int force, String link) {
        super();
        this.version = version;
        this.force = force;
        this.link = link;
    }

    public int getForce() {
        return force;
    }

    public String getLink() {
        return link;
    }

    public String getVersion() {
        return version;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
