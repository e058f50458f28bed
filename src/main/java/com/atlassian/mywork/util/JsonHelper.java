package com.atlassian.mywork.util;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonHelper
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A deep copy, so the copy can be changed without touching the original.
     */
    public static JsonNode copy(JsonNode node) throws IOException
    {
        return MAPPER.readTree(node.toString());
    }
}
