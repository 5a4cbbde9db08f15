/*
 * Replaces placeholder tokens such as @{name} or ${__name} in a string with values from a map
 * whose keys are the whole token, delimiters included. The three public methods differ only in the
 * regex they pass to one private scanner. That scanner walks the matches left to right in a single
 * pass. It also records each token it meets, and the text it became, in a map the caller supplies.
 */
package com.obvodor.localagent.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonTestCaseUtil {

    private static String replaceVariables(String text,
                                           Map<String, Object> variableStore,
                                           String patternToSearch, Map<String, Object> testDataVariablesMap) {
        // Null or empty text is returned unchanged and adds nothing to testDataVariablesMap.
        if (text == null || text.isEmpty()) return text;

        Pattern pattern = Pattern.compile(patternToSearch);
        Matcher matcher = pattern.matcher(text);

        StringBuffer sb = new StringBuffer();

        // Find all matching tokens and replace
        while (matcher.find()) {
            String token = matcher.group();  // Example: ${__username}

            // The lookup uses the token as written; for example, with the store holding
            // "${__user}" mapped to "bob", the text "hi ${__user}" becomes "hi bob".
            Object testDataValue = variableStore.get(token);

            // A null value leaves the token itself in the output, so an unresolved placeholder
            // survives for a later pass.
            String replacement = (testDataValue != null && testDataValue != "NOT FOUND IN TEST DATA OF YOUR PROJECT")
                    ? String.valueOf(testDataValue)
                    : token; // fallback -> keep original
            // Every match is recorded, resolved or not; a token that appears twice writes the same
            // key again.
            testDataVariablesMap.put(token, replacement);
            // Quoting makes any $ or \ in the value literal text rather than group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }

        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String replacePredefinedVariables(String text,
                                           Map<String, Object> variableStore,
                                           Map<String, Object> testDataVariablesMap) {
        // Pattern for finding @{variableName}
        String patternToSearch = "@\\{[^}]+}";
        return replaceVariables(text, variableStore, patternToSearch, testDataVariablesMap);
    }

    public static String replaceRuntimeVariables(String text,
                                                Map<String, Object> variableStore,
                                                Map<String, Object> testDataVariablesMap) {
        // Pattern for finding ${__variableName}
        String patternToSearch = "\\$\\{__[^}]+}";
        return replaceVariables(text, variableStore, patternToSearch, testDataVariablesMap);
    }


    public static String replaceAllVariables(String text,
                                 Map<String, Object> variableStore,
                                 Map<String, Object> testDataVariablesMap) {

        // Pattern for ${__var} OR @{oldName}
        String patternToSearch = "(\\$\\{__[^}]+}|@\\{[^}]+})";

        // Both kinds of token are replaced in one scan. Inserted values are never rescanned, so a
        // value that itself contains @{x} stays as it is.
        return replaceVariables(text, variableStore, patternToSearch, testDataVariablesMap);
    }
}
