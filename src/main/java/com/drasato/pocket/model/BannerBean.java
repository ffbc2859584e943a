/*
 * Holds one banner or ad record in private fields, each with a plain getter and setter pair;
 * FirstPagerData and InformationDataModel keep lists of these.
 */
package com.drasato.pocket.model;

public class BannerBean {

    /**
     * adv_hash : b73befef01e05287418e9be39e6f6ff
     * begin_ts : 2016-01-01
     * content : null
     * create_ts : 2016-05-25 20:04:31
     * end_ts : null
     * group_id : 3
     * href : http://www.baidu.com
     * id : 8
     * material_id : 9
     * name : null
     * site_id : 135
     * status : 0
     * true_href : null
     * type : 1
     * update_ts : 2016-05-25 20:04:31
     */

    private String adv_hash;
    /**
     * Every field is a String, including ids, status, type and timestamps, so callers must parse
     * numbers or dates themselves; a field that is never set stays null.
     */
    private String begin_ts;
    private String content;
    private String create_ts;
    private String end_ts;
    private String group_id;
    /**
     * href and true_href are separate fields; nothing here copies one into the other or chooses
     * between them.
     */
    private String href;
    private String id;
    private String material_id;
    private String name;
    private String site_id;
    /**
     * status and type are text, so checking them needs string equality, not ==.
     */
    private String status;
    private String true_href;
    private String type;
    private String update_ts;

    /**
     * Setters store the argument as given, with no trimming, validation or null check; passing
     * null clears the field.
     */
    public void setAdv_hash(String adv_hash) {
        this.adv_hash = adv_hash;
    }

    /**
     * Getters return the stored value unchanged and supply no default, so a field that was never
     * filled comes back as null.
     */
    public String getAdv_hash() {
        return adv_hash;
    }

    public void setBegin_ts(String begin_ts) {
        this.begin_ts = begin_ts;
    }

    public String getBegin_ts() {
        return begin_ts;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setCreate_ts(String create_ts) {
        this.create_ts = create_ts;
    }

    public String getCreate_ts() {
        return create_ts;
    }

    public void setEnd_ts(String end_ts) {
        this.end_ts = end_ts;
    }

    public String getEnd_ts() {
        return end_ts;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getHref() {
        return href;
    }

    /**
     * id is a String like the other ids, so sorting banners by it is lexical: "10" sorts before
     * "8".
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setMaterial_id(String material_id) {
        this.material_id = material_id;
    }

    public String getMaterial_id() {
        return material_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setTrue_href(String true_href) {
        this.true_href = true_href;
    }

    public String getTrue_href() {
        return true_href;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setUpdate_ts(String update_ts) {
        this.update_ts = update_ts;
    }

    public String getUpdate_ts() {
        return update_ts;
    }
}
