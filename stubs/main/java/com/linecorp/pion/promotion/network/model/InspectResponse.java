/*
 * Stand-in for the LINE promotion SDK's InspectResponse: the server's answer for a trigger.
 */
package com.linecorp.pion.promotion.network.model;

import com.linecorp.pion.promotion.model.Template;

import java.util.List;

public class InspectResponse {

    private List<Template> templateList;
    private ConfigMsg configMsg;

    public List<Template> getTemplateList() {
        return templateList;
    }

    public ConfigMsg getConfigMsg() {
        return configMsg;
    }
}
