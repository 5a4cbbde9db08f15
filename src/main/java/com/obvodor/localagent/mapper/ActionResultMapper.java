/*
 * Copies an action's definition onto its result record before the action runs, so the result
 * already describes what was about to execute. Element references become small maps holding the
 * element's name, with the locator fields preset to a placeholder.
 */
package com.obvodor.localagent.mapper;

import com.obvodor.localagent.dto.Action;
import com.obvodor.localagent.dto.ActionResult;

import java.util.HashMap;
import java.util.Map;

public class ActionResultMapper {
    public void mapBeforeActionExecute(Action action, ActionResult actionResult){
        actionResult.setActionId(action.getId());
        actionResult.setActionType(action.getActionType().getName());
        actionResult.setSequenceId(action.getSequenceId());
        actionResult.setName(action.getName());
        actionResult.setInput(action.getInput());
        actionResult.setOutput(action.getOutput());
        actionResult.setAttribute(action.getAttribute());
        actionResult.setParentActionId(action.getParentActionId());
        actionResult.setCondition(action.getCondition());
        actionResult.setJsExpression(action.getJsExpression());
        // Both element maps are set to null when the action has none, rather than left untouched,
        // so the result always reflects this action alone.
        if(action.getElement() != null){
            Map<String, Object> elementDetails = new HashMap<>();
            elementDetails.put("elementName", action.getElement().getElementName());
            // Locator fields start as "NOT FOUND"; nothing in this mapper fills them with real
            // values.
            elementDetails.put("locatorType", "NOT FOUND");
            elementDetails.put("locatorValue", "NOT FOUND");
            actionResult.setElementDetails(elementDetails);
        } else{
            actionResult.setElementDetails(null);
        }
        if(action.getPerformanceElement() != null){
            Map<String, Object> peDetails = new HashMap<>();
            peDetails.put("elementName", action.getPerformanceElement().getElementName());
            peDetails.put("locatorType", "NOT FOUND");
            peDetails.put("locatorValue", "NOT FOUND");
            actionResult.setPerformanceElementDetails(peDetails);
        } else{
            actionResult.setPerformanceElementDetails(null);
        }
        // Timing, iteration and flag settings are copied as they are, without defaults.
        actionResult.setFullPageLoadPerformance(action.getFullPageLoadPerformance());
        actionResult.setPageWaitTime(action.getPageWaitTime());
        actionResult.setMaxIterations(action.getMaxIterations());
        actionResult.setWaitTime(action.getWaitTime());
        actionResult.setIsEnabled(action.getIsEnabled());
        actionResult.setVisualEnabled(action.getVisualEnabled());
        actionResult.setIgnoreStepResult(action.getIgnoreStepResult());
    }

}
