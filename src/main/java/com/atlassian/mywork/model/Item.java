package com.atlassian.mywork.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The thing a notification or task is about, such as a page or an issue.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item
{
    @JsonProperty private String title;
    @JsonProperty private String url;
    @JsonProperty private String iconUrl;

    Item()
    {
    }

    Item(String title, String url, String iconUrl)
    {
        this.title = title;
        this.url = url;
        this.iconUrl = iconUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUrl()
    {
        return url;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }
}
