/*
 * Collects project entries in memory and then writes a Visual Studio solution text file that lists
 * them. Callers register each project with addProject, then call makeSolutionFile, which writes a
 * fixed header, one Project/EndProject pair per project in registration order, and a Global block
 * whose configuration lines come from the same project list. That list is the only state the two
 * steps share, so projects added after writing do not appear in the file.
 */
package org.ixvanix.ncli.subcommands.createcsharp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.common.util.IOUtil;

/**
 * Represents csproj solution.
 * It contains several projects.
 *
 */
public class CSSolutionInfo {

  /**
   * Placeholders are a type GUID, the project name, the project path relative to the solution
   * directory, and the project GUID; braces are added here, so GUIDs given to addProject must not
   * include them.
   */
  private static final String PROJECT_FORMAT = "Project(\"%s\") = \"%s\", \"%s\", \"{%s}\"";
  private static final String ENDPROJECT = "EndProject";
  private static final String SOLUTION_CONFIG_FORMAT = "\t\t%s = %s";
  private static final String PROJECT_CONFIG_FORMAT = "\t\t{%s}.%s.%s = %s";
  private static final String GLOBALSECTION_FORMAT = "\tGlobalSection(%s) = %s";
  private static final String ENDGLOBALSECTION = "\tEndGlobalSection";
  private static final String PRESOLUTION = "preSolution";
  private static final String POSTSOLUTION = "postSolution";
  protected final Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Project info.
   *
   */
  static class CSProjectInfo {
      public String name;
      public String projectFile;
      public String guid;
  }

  /**
   * Kept in insertion order with no duplicate check; both the Project lines and the
   * ProjectConfigurationPlatforms section iterate it.
   */
  private List<CSProjectInfo> projects = new ArrayList<CSProjectInfo>();

  /**
   * Add project info.
   * @param name project name
   * @param projectFile project file name
   * @param guid project guid
   */
  public void addProject(String name, String projectFile, String guid) {
      CSProjectInfo pInfo = new CSProjectInfo();
      pInfo.name = name;
      pInfo.projectFile = projectFile;
      pInfo.guid = guid;
      projects.add(pInfo);
  }

  /**
   * Make solution file based on project info.
   * @param filepath file path
   * @return result
   */
  public boolean makeSolutionFile(String filepath) {
      File solutionFile = new File(filepath);
      File solutionParent = solutionFile.getParentFile();
      // A bare name such as "App.sln" has no parent, and the parent directory is the base for
      // relative project paths, so this case fails before anything is written.
      if (solutionParent == null) {
          return false;
      }

      String solutionPath = solutionParent.getAbsolutePath();

      FileWriter fw = null;

      try {
          if(solutionFile.exists()) {
              if (!solutionFile.delete()) {
                  logger.error("Unable to make directory");
              }
          }
          // Any IOException while opening or writing makes the method return false, and the
          // finally block closes the writer either way, so a failed run can leave a partly written
          // file.
          fw = new FileWriter(solutionFile);
          writeHeader(fw);
          writeProject(fw, solutionPath);
          writeGlobal(fw);

      } catch (IOException e) {
          return false;
      } finally {
          IOUtil.tryClose(fw);
      }

      return true;
  }

  private boolean writeHeader(FileWriter fw) throws IOException {
      fw.write("Microsoft Visual Studio Solution File, Format Version 12.00\n");
      fw.write("# Visual Studio 14\n");
      fw.write("VisualStudioVersion = 14.0.25420.1\n");
      fw.write("MinimumVisualStudioVersion = 10.0.40219.1\n");
      fw.flush();
      return true;
  }

  private boolean writeProject(FileWriter fw, String solutionPath) throws IOException {
      // path should be relative path based on solution file directory
      for (CSProjectInfo project : projects) {
          String projectname = project.name;
          // Path.relativize needs both paths to be of the same kind, and solutionPath is absolute,
          // so projectFile should be absolute too; otherwise it throws IllegalArgumentException,
          // which the IOException handler does not catch. For a solution directory /out and a
          // project at /out/App/App.csproj, the written path is App/App.csproj.
          String projectpath = new File(solutionPath).toPath().
                  relativize(new File(project.projectFile).toPath()).toString();
          String projectguid = project.guid;
          // The first placeholder is the same literal GUID for every project.
          String prjstr = String.format(PROJECT_FORMAT, "{FAE04EC0-301F-11D3-BF4B-00C04F79EFBC}", projectname, projectpath, projectguid);
          fw.write(prjstr);
          fw.write("\n");
          fw.write(ENDPROJECT);
          fw.write("\n");
      }
      fw.flush();
      return true;
  }

  private boolean writeGlobal(FileWriter fw) throws IOException {
      fw.write("Global\n");
      writeGlobalSection(fw, "SolutionConfigurationPlatforms", PRESOLUTION);
      writeGlobalSection(fw, "ProjectConfigurationPlatforms", POSTSOLUTION);
      writeGlobalSection(fw, "SolutionProperties", PRESOLUTION);
      fw.write("EndGlobal\n");
      fw.flush();
      return true;
  }

  private boolean writeGlobalSection(FileWriter fw, String sectionName, String sectionType) throws IOException {

      String lineFormat = "";
      String sectionHeader = String.format(GLOBALSECTION_FORMAT, sectionName, sectionType);
      fw.write(sectionHeader);
      fw.write("\n");
      List<String> configTypes = Arrays.asList("Debug|Any CPU", "Release|Any CPU");
      // The section name selects the body. SolutionConfigurationPlatforms gets two configuration
      // lines. ProjectConfigurationPlatforms gets four lines per project GUID, each configuration
      // crossed with ActiveCfg and Build.0, for example "{G}.Debug|Any CPU.Build.0 = Debug|Any
      // CPU". SolutionProperties gets one property line. Any other name writes only the header and
      // EndGlobalSection.
      if (sectionName.equals("SolutionConfigurationPlatforms")) {
          for (String config : configTypes) {
              lineFormat = SOLUTION_CONFIG_FORMAT;
              String line = String.format(lineFormat, config, config);
              fw.write(line);
              fw.write("\n");
          }
      } else if(sectionName.equals("ProjectConfigurationPlatforms")) {
          List<String> projectGuids = new ArrayList<String>();
          for (CSProjectInfo project: projects) {
              projectGuids.add(project.guid);
          }
          List<String> actives = Arrays.asList("ActiveCfg", "Build.0");
          for (String guid : projectGuids) {
              for (String config : configTypes) {
                  for (String active : actives) {
                      lineFormat = PROJECT_CONFIG_FORMAT;
                      fw.write(String.format(lineFormat, guid, config, active, config));
                      fw.write("\n");
                  }
              }
          }
      } else if(sectionName.equals("SolutionProperties")) {
          lineFormat = "\t\tHideSolutionNode = FALSE\n";
          fw.write(lineFormat);
      }

      fw.write(ENDGLOBALSECTION);
      fw.write("\n");
      return true;
  }
}
