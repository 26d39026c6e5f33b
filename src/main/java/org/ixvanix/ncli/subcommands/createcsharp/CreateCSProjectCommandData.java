/*
 * Holds the option values for C# project creation and, in a static initializer that runs once at
 * class load, builds the shared map of available templates. The scan walks the cs-templates
 * directory under the tools path's ide directory. Each subdirectory accepted as a version holds
 * template directories, and each of those contributes the first file whose name ends in
 * .vstemplate. Entries are keyed by template directory name plus version directory name, the same
 * key the command looks up.
 */
package org.ixvanix.ncli.subcommands.createcsharp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.common.core.application.InstallPathConfig;
import org.ixvanix.common.util.FileUtil;

/**
 * Command information of C# project.
 *
 */
public class CreateCSProjectCommandData {
  private static final Logger logger = LoggerFactory.getLogger(CreateCSProjectCommandData.class);
  private static final String CSHARP_TEMPLATE_PATH = "cs-templates";
  /**
   * The pattern is matched against the whole file name, so at least one character must come before
   * .vstemplate; a file named just ".vstemplate" is skipped.
   */
  private static final String TIZEN_CS_TEMPLATE_FILE = ".+\\.vstemplate";

  private String templateName = "";
  private String projectName = "";
  private String outputName = "";
  /**
   * Unlike the other options, this one starts as null rather than an empty string.
   */
  private String tizenVersion;
  private static Map<String, CSTemplateInfo> csTemplates = new HashMap<String, CSTemplateInfo>();

  static {
      initializeTemplateList();
  }

  /**
   * Returns the static map itself, filled once at class load; a missing template directory leaves
   * it empty rather than failing.
   */
  public static Map<String, CSTemplateInfo> getTemplateList() {
      return csTemplates;
  }

  private static File getcstemplateDir() {
      String cliToolPath = FileUtil.appendPath(
              InstallPathConfig.getToolsPath(), "ide");
      File cstemplateDir = new File(FileUtil.appendPath(cliToolPath, CSHARP_TEMPLATE_PATH));
      if (cstemplateDir.isDirectory()) {
          return cstemplateDir;
      }

      return null;
  }

  private static void initializeTemplateList() {
      csTemplates.clear();
      File templateDir = getcstemplateDir();
      if (templateDir == null) {
          logger.error("cs template directory is not available.");
          return;
      }

      File[] tizenVersions = templateDir.listFiles();
      if (tizenVersions == null) {
          logger.error("Failed to get available versions in cs templates.");
          return;
      }

      for (File tizenVersion : tizenVersions) {
          if (tizenVersion.isDirectory()) {
              // getVersion serves only as a filter here; both the key and the stored version use
              // the directory name itself, not the returned value.
              String version = InstallPathConfig.getVersion(tizenVersion.getName());
              if (version != null) {
                  List<File> fileArray = null;
                  try {
                      fileArray = findVSTemplates(tizenVersion);
                  } catch (FileNotFoundException e) {
                      // A FileNotFoundException ends the whole scan, keeping only the templates
                      // from versions already processed.
                      return;
                  }

                  for (File templatefile : fileArray) {
                      File parentDir = templatefile.getParentFile();
                      String templateName = parentDir.getName();
                      if (templateName == null || templateName.isEmpty()) {
                          templateName = templatefile.getName();
                      }
                      CSTemplateInfo templateInfo = new CSTemplateInfo(templateName, parentDir.getAbsolutePath(),
                              templatefile.getAbsolutePath(), tizenVersion.getName());
                      // put replaces any existing entry with the same key, so at most one template
                      // survives per name and version.
                      csTemplates.put(templateName + tizenVersion.getName(), templateInfo);
                  }
              }
          }
      }
  }

  private static List<File> findVSTemplates(File root) throws FileNotFoundException {

      if (!root.exists()) {
          throw new FileNotFoundException(root.getPath() + "does not exist!");
      }

      List<File> result = new ArrayList<File>();
      File[] filesAndDirs = root.listFiles();
      if(null == filesAndDirs) {
          return result;
      }
      for (File file : filesAndDirs) {
          // Only direct child directories are searched, one level deep; loose files at the version
          // level are ignored.
          if (file.isDirectory()) {
              File tfile = getVSTemplateFile(file);
              if (tfile != null) {
                  result.add(tfile);
              }
          }
      }
      return result;
  }

  private static File getVSTemplateFile(File dir) {
      File[] filesAndDirs =  dir.listFiles();
      if (filesAndDirs == null) {
          return null;
      }
      // Returns the first match in listFiles order, which File does not guarantee, so a directory
      // holding several descriptors yields an unpredictable one.
      for (File file : filesAndDirs) {
          String name = file.getName();
          if (name.matches(TIZEN_CS_TEMPLATE_FILE) && file.isFile()) {
              return file;
          }
      }

      return null;
  }

  public String getTemplateName() {
      return templateName;
  }

  public void setTemplateName(String templateName) {
      this.templateName = templateName;
  }

  public String getProjectName() {
      return projectName;
  }

  public void setProjectName(String projectName) {
      this.projectName = projectName;
  }

  public String getOutputName() {
      return outputName;
  }

  public void setOutputName(String outputName) {
      this.outputName = outputName;
  }


  public String getTizenVersion() {
      return tizenVersion;
  }

  public void setTizenVersion(String tizenVersion) {
      this.tizenVersion = tizenVersion;
  }

}
