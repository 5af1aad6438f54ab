/*
 * Groups three lists from one poster response: poster types, poster templates and the posters
 * themselves. The getters hand back the stored lists with no null default, so an unset list comes
 * back as null.
 */
package com.coder.kzxt.entity;

import java.util.List;

public class Data {
    private List<PosterTypeBean> posterType;
    private List<PosterTemplateBean> posterTemplate;
    private List<PostersBean> list;

    public List<PosterTypeBean> getPosterType() {
        return posterType;
    }

    public void setPosterType(List<PosterTypeBean> posterType) {
        this.posterType = posterType;
    }

    public List<PosterTemplateBean> getPosterTemplate() {
        return posterTemplate;
    }

    public void setPosterTemplate(List<PosterTemplateBean> posterTemplate) {
        this.posterTemplate = posterTemplate;
    }

    public List<PostersBean> getList() {
        return list;
    }

    public void setList(List<PostersBean> list) {
        this.list = list;
    }
}
