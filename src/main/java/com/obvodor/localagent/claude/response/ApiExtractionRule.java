/*
 * Bean that describes pulling one value out of an API response into a named variable, with Lombok
 * getters, setters and both constructors.
 */
package com.obvodor.localagent.claude.response;

import com.obvodor.localagent.enums.ExtractType;
import com.obvodor.localagent.enums.ExtractionFieldType;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ApiExtractionRule {
    private Integer sequenceId;
    private ExtractType extractType;
    private String variableName;
    private String pathOrExpression;
    /**
     * Boxed Integer, so it is null rather than zero when unset.
     */
    private Integer matchIteration;
    private ExtractionFieldType fieldToCheck;
}
