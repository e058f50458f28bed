package com.atlassian.mywork.model;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Merges metadata into every notification with the global id whose metadata holds all the
 * condition's entries.
 */
public class UpdateMetadata
{
    @JsonProperty private final String globalId;
    @JsonProperty private final ObjectNode condition;
    @JsonProperty private final ObjectNode metadata;

    public UpdateMetadata(String globalId, ObjectNode condition, ObjectNode metadata)
    {
        this.globalId = globalId;
        this.condition = condition;
        this.metadata = metadata;
    }
}
