/*
 * Creates a C# project from a template. It looks up the requested template among those found at
 * class load by CreateCSProjectCommandData, parses its vstemplate descriptor, builds a
 * placeholder-to-value map, and has the parser copy the template files into a new output directory
 * while receiving a CSSolutionInfo. It then writes ProjectName.sln into the output directory. Each
 * failure is logged to the progress log and raised as an UnexpectedException, so call either
 * returns the command data or throws.
 */
package org.ixvanix.ncli.subcommands.createcsharp;

import java.io.File;
import java.time.Year;
import java.util.HashMap;
import java.util.Map;

import org.ixvanix.common.util.FileUtil;
import org.ixvanix.ncli.core.CLIConstant;
import org.ixvanix.ncli.exceptions.UnexpectedException;
import org.ixvanix.ncli.subcommands.AbstractSubCommand;

/**
 * Generates C# projects.
 *
 */
public class CreateCSProjectCommand extends AbstractSubCommand<CreateCSProjectCommandData> {

      /**
       * call reads the template name, version, project name and output directory from this object,
       * so they must be set before it runs.
       */
      public CreateCSProjectCommandData data = new CreateCSProjectCommandData();

      public CreateCSProjectCommandData getData() {
          return data;
      }

      @Override
      protected CreateCSProjectCommandData call() {
          // get template list
          Map<String, CSTemplateInfo> csTemplates = CreateCSProjectCommandData.getTemplateList();
          if (csTemplates == null || csTemplates.size() == 0) {
              // There is no template list
              progressLog.error("No templates found");
              throw new UnexpectedException(2, "No templates found");
          }

          // find template for selected template name and tizen version
          CSTemplateInfo templateInfo = csTemplates.get(data.getTemplateName() + data.getTizenVersion());
          if (templateInfo == null) {
              progressLog.error("The template is not found");
              throw new UnexpectedException(2, "The template is not found");
          }

          // parse vstemplate file
          VSTemplateParser vParser = new VSTemplateParser(templateInfo.getVstemplateFile());
          if (!vParser.parse()) {
              progressLog.error("Failed to parse vstemplate file");
              throw new UnexpectedException(2, "Failed to parse vstemplate file");
          }

          // make symbol dictionary
          Map<String, String> symbols = makeSymbolDictionary();

          CSSolutionInfo solution = new CSSolutionInfo();

          // Copy csharp project  based on vstemplates file
          if (!copyCSProjectTemplate(vParser, templateInfo, symbols, solution)) {
              progressLog.error("Failed to create C# project");
              throw new UnexpectedException(2, "Failed to create C# project");
          }

          // Create sln files based on project files
          String solutionFile = FileUtil.appendPath(data.getOutputName(), data.getProjectName() + ".sln");
          if (!solution.makeSolutionFile(solutionFile)) {
              String errorMsg = String.format("Failed to create '%s' solution file", templateInfo.getTemplateTitle());
              progressLog.error(errorMsg);
              throw new UnexpectedException(2, errorMsg);
          }
          return data;
      }

      private Map<String, String> makeSymbolDictionary() {
          String safeProjectName = VSTemplateParser.makeSafeProjectName(data.getProjectName());
          Map<String, String> symbols = new HashMap<String, String>();
          symbols.put("$projectname$", data.getProjectName());
          symbols.put("$safeprojectname$", safeProjectName);
          // Read from the system clock at run time, so generated files carry the year they were
          // created.
          symbols.put("$year$", String.valueOf(Year.now().getValue()));
          // Sub-project names derive from the safe name plus fixed suffixes, not from the raw
          // project name.
          symbols.put("$lib_prjName$", safeProjectName + CLIConstant.LIB_PROJECT);
          symbols.put("$tv_prjName$", safeProjectName + CLIConstant.TV_PROJECT);
          symbols.put("$mobile_prjName$", safeProjectName + CLIConstant.MOBILE_PROJECT);
          symbols.put("$wearable_prjName$", safeProjectName + CLIConstant.WEARABLE_PROJECT);
          symbols.put("$common_prjName$", safeProjectName + CLIConstant.COMMON_PROJECT);
          symbols.put("$loadapplication_code$", CLIConstant.LOAD_APPLICATION);

          return symbols;
      }

      private boolean copyCSProjectTemplate(VSTemplateParser vParser, CSTemplateInfo templateInfo,
              Map<String, String> symbols, CSSolutionInfo solution) {

          String templatePath = templateInfo.getTemplatePath();
          if (templatePath == null) {
              String errormsg = String.format("Wrong template path for '%s' template",
                      templateInfo.getTemplateTitle());
              progressLog.error(errormsg);
              return false;
          }

          File templatePathFile = new File(templatePath);
          if (templatePathFile == null || !templatePathFile.exists()) {
              String errormsg = String.format("Wrong template path for '%s' template",
                      templateInfo.getTemplateTitle());
              progressLog.error(errormsg);
              return false;
          }

          String destDir = data.getOutputName();
          File destDirFile = new File(destDir);
          // Creation proceeds only when the output directory does not yet exist; an existing
          // directory is reported and rejected, so nothing is overwritten.
          if(!destDirFile.exists()) {
              try {
                  // mkdir creates only the last path element and reports failure through its
                  // return value, not by throwing.
                  destDirFile.mkdir();
              } catch (Exception e) {
                  log.error("Unable to create destination directory" + destDir);
              }

              String solutionDir =
                  FileUtil.appendPath(destDir, data.getProjectName());
              File slnDir = new File(solutionDir);
              if (!slnDir.mkdir()) {
                  log.error("Unable to make directory");
              }

              // Iterate vsTemplate list
              int ret = vParser.copyFiles(solutionDir, symbols, solution);
              // A negative return from copyFiles signals failure; zero or a positive value counts
              // as success.
              if (ret < 0) {
                  progressLog.error(String.format( "Failed to copy '%s' template files ",
                          templateInfo.getTemplateTitle()));
                  return false;
              }
          } else {
              progressLog.error( String.format( "'%s' already exists", destDir));
              return false;
          }
          return true;
      }
}
