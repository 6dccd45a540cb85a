/*
 * An empty class used only to carry analysis annotations: a business title plus one class-matching
 * rule and one warning rule.
 */
package com.teldafen.example;

import com.teldafen.analysis_annotation.AnalysisBusiness;
import com.teldafen.analysis_annotation.AnalysisClassConfigs;
import com.teldafen.analysis_annotation.AnalysisWarningConfigs;
import com.teldafen.analysis_annotation.FileConfig;
import com.teldafen.analysis_annotation.FileDescription;
import com.teldafen.analysis_annotation.FileType;
import com.teldafen.analysis_annotation.MatchType;
import com.teldafen.analysis_annotation.ScopeType;

@AnalysisBusiness(title = "Home", description = "home page")
@AnalysisClassConfigs({
        // Matches package names containing com.google.gson, in external libraries only.
        @FileConfig(name = "gson", description = "classes of gson", value = {
                @FileDescription(condition = "com.google.gson", matchType = MatchType.CONTAINS,
                        scopeType = ScopeType.EXTERNAL_LIBRARIES, fileType = FileType.PACKAGE_NAME)})})
@AnalysisWarningConfigs({
        // The doubled backslashes give the regex \. for a literal dot, so com.a.internal.b matches
        // but com.a.internalx does not.
        @FileConfig(name = "internal", description = "internal classes in the app", fileType = FileType.PACKAGE_NAME, value = {
                @FileDescription(condition = ".*\\.internal\\..*", matchType = MatchType.REGEX,
                        scopeType = ScopeType.PROJECT, fileType = FileType.PACKAGE_NAME)})})
public class Home {
}
