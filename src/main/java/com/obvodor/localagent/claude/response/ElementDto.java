/*
 * Bean naming a page element and its screen, along with candidate locators; Jackson skips unknown
 * properties.
 */
package com.obvodor.localagent.claude.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ElementDto {
    private String elementName;
    private String screenName;
    /**
     * Null when the JSON leaves it out.
     */
    private List<ElementLocatorDto> locatorDtos;
}
