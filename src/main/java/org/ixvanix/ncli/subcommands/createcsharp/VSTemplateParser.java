/*
 * Reads a .vstemplate XML file into a tree of nested data classes, then generates a C# project
 * from it under a destination directory. The constructor loads the XML, parse() fills the data
 * tree, and copyFiles() consumes that tree, so parse must succeed before any copy. copyFiles
 * writes custom parameters into a caller-supplied symbol map, then copies the project file and its
 * items and folders. It then runs an optional wizard class and finally recurses into each linked
 * child template, whose parser was already built and parsed during parse(). Files ending in .cs or
 * .csproj are filtered through $if$/$else$/$endif$ directives and may have $name$ tokens
 * substituted; other files are copied without filtering. The same symbol map is mutated by every
 * step and shared with child parsers, so each step sees values written by earlier ones.
 */
package org.ixvanix.ncli.subcommands.createcsharp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.common.util.FileUtil;
import org.ixvanix.core.gputil.XMLUtil;
import org.ixvanix.ncli.exceptions.UnexpectedException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VSTemplateParser {

  protected final Logger logger = LoggerFactory.getLogger(getClass());

  private static final String TEMPATE_DATA = "TemplateData";
  private static final String TEMPATE_CONTENT = "TemplateContent";
  private static final String WIZARD_EXTENSION = "WizardExtension";
  private static final String PROJECT = "Project";
  private static final String PROJECT_COLLECTION = "ProjectCollection";
  private static final String CUSTOM_PARAMETERS = "CustomParameters";
  private static final String FULL_CLASS_NAME = "FullClassName";
  private static final String FOLDER = "Folder";
  private static final String PROJECT_ITEM = "ProjectItem";
  private static final String CUSTOM_PARAMETER = "CustomParameter";
  private static final String PROJECT_TEMPLATE_LINK = "ProjectTemplateLink";
  private static final String TEMPLATE_ID = "TemplateID";
  private static final String CREATE_NEW_FOLDER = "CreateNewFolder";
  /**
   * Matches a parameter token such as "$safeprojectname$": letters, digits and underscores between
   * two dollar signs. The body may be empty, so "$$" also matches and is looked up like any other
   * token.
   */
  private static final String PATTERN_PARAMETER = "\\$[a-zA-Z0-9_]*\\$";
  /**
   * Matches a comparison like ("$select_mobile$" == "true"). Group 2 is the quoted left text and
   * group 4 is the right text without its optional quotes. An unquoted right side keeps any spaces
   * that come before the closing parenthesis.
   */
  private static final String PATTERN_EXPRESSION =
      "\\(\\s*(\"([^\"]*)\")\\s*==\\s*(\"?([^\"]*)\"?)\\s*\\)";

  private File vstemplateFile;
  /**
   * Root element of the template XML, read once in the constructor; parse searches beneath it.
   */
  private Element elementRoot;

  /**
   * Filled in by parse() and read by copyFiles().
   */
  private VSTemplate data = new VSTemplate();
  /**
   * Absolute directory of the template file, or "" when the path has no parent. Every relative
   * path in the template resolves against it: the project file, items, folders and linked
   * templates.
   */
  private String vstemplateDir;


  /**
   * Template Data 정보를 담고 있는 클래스
   */
  static class VSTemplate {
    TemplateData templateData = new TemplateData();
    TemplateContent templateContent = new TemplateContent();
    /**
     * Stays null unless the template has a WizardExtension element; processWizard skips the wizard
     * step while it is null.
     */
    WizardExtension wizardExtension = null;
  }

  /**
   * VS TemplateData 노드 정보를 담고 있는 클래스
   */
  static class TemplateData {
    String templateID;
    boolean createNewFolder;
  }

  /**
   * Template Content 노드 정보를 담고 있는 클래스
   */
  static class TemplateContent {
    /**
     * Each part stays null unless its element appears. If an element repeats, the later one
     * replaces the earlier.
     */
    ProjectCollection collection = null;
    Project project = null;
    CustomParameters paramter = null;
  }

  /**
   * WizardExtension 노드 정보를 담고 있는 클래스
   */
  static class WizardExtension {
    String fullClassName;
  }

  /**
   * ProjectCollection 노드 정보를 담고 있는 클래스
   */
  static class ProjectCollection {
    List<ProjectTemplateLink> templateLinks = new ArrayList<ProjectTemplateLink>();
  }

  /**
   * A null targetFileName names the output after the "$safeprojectname$" value plus ".csproj".
   * Both lists stay null until a child of that kind appears.
   */
  static class Project {
    String file;
    boolean replaceParameters = false;
    String targetFileName = null;
    List<ProjectItem> projectItems = null;
    List<Folder> folders = null;
  }

  static class CustomParameters {
    List<CustomParameter> customParamters = new ArrayList<CustomParameter>();
  }

  /**
   * value is the linked .vstemplate path relative to this template's directory. vParser is that
   * template's own parser, already parsed during parse() and reused by copyFiles.
   */
  static class ProjectTemplateLink {
    String attrProjectName;
    boolean attrCopyParameters;
    String value;

    VSTemplateParser vParser;
  }

  /**
   * value is the source path relative to the enclosing folder. A null attrTargetFileName keeps the
   * same relative path in the output.
   */
  static class ProjectItem {
    String attrTargetFileName;
    boolean attrReplaceParameters = false;
    String value;

    ProjectItem() {

    }
  }

  /**
   * attrName names the source subfolder and, when attrTargetFolderName is null, the output
   * subfolder too. Nested lists stay null until needed.
   */
  static class Folder {
    String attrName;
    String attrTargetFolderName = null;
    List<ProjectItem> projectItems = null;
    List<Folder> folders = null;
  }

  /**
   * attrName becomes a symbol-map key exactly as written, so it must include its dollar signs to
   * match tokens found by replaceParamter.
   */
  static class CustomParameter {
    String attrName;
    String attrValue;
  }


  /**
   * Removes each character outside the listed Unicode letter, digit, mark, format and connector
   * categories and the literal '|', '.' and '_'. It then prefixes '_' when the result is empty or
   * starts with a non-letter. For example, "1 My-App" becomes "1MyApp" and then "_1MyApp", and ""
   * becomes "_".
   */
  public static String makeSafeProjectName(String projectName) {
    String regex = new String(
        "[^\\p{Ll}\\p{Lu}\\p{Lt}\\p{Lo}\\p{Nd}\\p{Nl}\\p{Mn}\\p{Mc}\\p{Cf}\\p{Pc}\\p{Lm}|._]");

    String safeName = projectName.replaceAll(regex, "");

    // First character should be alphabet or '_'.
    if (safeName.isEmpty() || !Character.isLetter(safeName.charAt(0))) {
      safeName = "_" + safeName;
    }

    return safeName.replace(" ", "");
  }

  /**
   * Loads the XML immediately but does not call parse().
   */
  VSTemplateParser(String vstemplateFilePath) {
    vstemplateFile = new File(vstemplateFilePath);
    elementRoot = XMLUtil.readXML(vstemplateFile).getDocumentElement();
    File parent = vstemplateFile.getParentFile();
    if (parent != null) {
      vstemplateDir = parent.getAbsolutePath();
    } else {
      vstemplateDir = "";
    }

  }

  /**
   * Returns false when TemplateData or TemplateContent is absent, or when a linked template fails
   * to parse; WizardExtension is optional. getElementsByTagName searches all descendants, not just
   * direct children, and only the first match of each tag is used.
   */
  public boolean parse() {
    // <VSTemplate> 노드 하위의 자식 노드 중 <TemplateDatat> 태그를 찾는다.
    NodeList childList = elementRoot.getElementsByTagName(TEMPATE_DATA);

    // 1개의 <TemplateDatat> 태그가 있어야 한다.
    if (childList.getLength() > 0) {
      Node node = childList.item(0);
      parseTemplateData(node);
    } else {
      return false;
    }

    // parse TemplateContent
    childList = elementRoot.getElementsByTagName(TEMPATE_CONTENT);
    if (childList.getLength() > 0) {
      Node node = childList.item(0);
      if (!parseTemplateContent(node)) {
        return false;
      }
    } else {
      return false;
    }

    childList = elementRoot.getElementsByTagName(WIZARD_EXTENSION);
    if (childList.getLength() > 0) {
      Node node = childList.item(0);
      parseWizardExtension(node);
    }

    return true;
  }

  /**
   * <TemplateDatat> 태그를 파싱한다.
   *
   * @param templateDataNode <TemplateDatat> tag.
   * 
   */
  private void parseTemplateData(Node templateDataNode) {
    // Only direct children are examined; other elements and text nodes are ignored.
    // CreateNewFolder is true only for text equal to "true", ignoring case.
    NodeList childList = templateDataNode.getChildNodes();
    for (int i = 0; i < childList.getLength(); ++i) {
      Node child = childList.item(i);
      String nodeName = child.getNodeName();

      if (nodeName.equals(TEMPLATE_ID)) {
        data.templateData.templateID = child.getTextContent().trim();
      } else if (nodeName.equals(CREATE_NEW_FOLDER)) {
        data.templateData.createNewFolder =
            Boolean.parseBoolean(child.getTextContent().trim());
      }
      // TODO: may not suppot other nodes.
    }
  }

  /**
   * <TemplateContent> 태그를 파싱한다.
   * 
   * @param templateContentNode
   */
  private boolean parseTemplateContent(Node templateContentNode) {
    // Whitespace between elements arrives as text nodes named "#text" and falls through. Only a
    // failing ProjectCollection makes this return false.
    NodeList childList = templateContentNode.getChildNodes();
    for (int i = 0; i < childList.getLength(); ++i) {
      Node child = childList.item(i);
      String nodeName = child.getNodeName();
      if (nodeName.equals(PROJECT)) {
        parseProject(child);
      } else if (nodeName.equals(CUSTOM_PARAMETERS)) {
        parseCustomeParameters(child);
      } else if (nodeName.equals(PROJECT_COLLECTION)) {
        if (!parseProjectCollection(child)) {
          return false;
        }
      }
    }
    return true;
  }


  /**
   * <WizardExtension> 태그를 파싱한다.
   * 
   * @param wizardExtensionNode
   */
  private void parseWizardExtension(Node wizardExtensionNode) {
    // Created before the children are examined, so a WizardExtension element triggers
    // processWizard even without a FullClassName child.
    data.wizardExtension = new WizardExtension();

    NodeList childList = wizardExtensionNode.getChildNodes();
    for (int i = 0; i < childList.getLength(); ++i) {
      Node child = childList.item(i);
      String nodeName = child.getNodeName();
      if (nodeName.equals(FULL_CLASS_NAME)) {
        parseFullClassName(child);
      }
    }
  }



  /**
   * <CustomParameter>
   * 
   * @param rootNode
   */
  private void parseCustomeParameters(Node rootNode) {
    // Replaced on each call, so only the last CustomParameters element is kept.
    data.templateContent.paramter = new CustomParameters();

    NodeList childList = rootNode.getChildNodes();
    for (int i = 0; i < childList.getLength(); ++i) {
      Node child = childList.item(i);
      String nodeName = child.getNodeName();
      if (nodeName.equals(CUSTOM_PARAMETER)) {
        Element param = (Element) child;
        CustomParameter cparam = new CustomParameter();
        // getAttribute returns an empty string for a missing attribute, so a parameter without
        // Name is stored under the key "".
        cparam.attrName = param.getAttribute("Name");
        cparam.attrValue = param.getAttribute("Value");
        data.templateContent.paramter.customParamters.add(cparam);
      }
    }
  }

  /**
   * <ProjectCollection>
   * 
   * @param rootNode
   */
  private boolean parseProjectCollection(Node rootNode) {
    // Each ProjectTemplateLink gets its own child parser. The first link whose template fails to
    // parse makes the whole parse fail, and only successfully parsed links are added.
    data.templateContent.collection = new ProjectCollection();

    NodeList childList = rootNode.getChildNodes();
    for (int i = 0; i < childList.getLength(); ++i) {
      Node child = childList.item(i);
      String nodeName = child.getNodeName();
      if (nodeName.equals(PROJECT_TEMPLATE_LINK)) {
        Element param = (Element) child;
        ProjectTemplateLink link = new ProjectTemplateLink();

        link.value = param.getTextContent().trim();

        // ProjectName attribute is optional
        if (param.hasAttribute("ProjectName")) {
          link.attrProjectName = param.getAttribute("ProjectName");
        } else {
          // Without ProjectName the link takes the file name of the linked template, extension
          // included.
          link.attrProjectName =
              new File(FileUtil.appendPath(vstemplateDir, link.value)).getName();
        }

        // CopyParameter attribute is optional
        if (param.hasAttribute("CopyParameters")) {
          link.attrCopyParameters =
              Boolean.parseBoolean(param.getAttribute("CopyParameters"));
        } else {
          link.attrCopyParameters = false;
        }

        // parse vstemplate for project link
        link.vParser =
            new VSTemplateParser(FileUtil.appendPath(vstemplateDir, link.value));
        if (!link.vParser.parse()) {
          return false;
        }
        data.templateContent.collection.templateLinks.add(link);
      }
    }

    return true;
  }

  /**
   * Project 노드를 파싱한다.
   * 
   * @param rootNode Project 노드
   */
  private void parseProject(Node rootNode) {

    // A missing File attribute yields an empty string; the other attributes keep their defaults
    // when absent.
    Element rootElement = (Element) rootNode;
    data.templateContent.project = new Project();
    data.templateContent.project.file = rootElement.getAttribute("File");
    if (rootElement.hasAttribute("TargetFileName")) {
      data.templateContent.project.targetFileName = rootElement.getAttribute("TargetFileName");
    }

    if (rootElement.hasAttribute("ReplaceParameters")) {
      data.templateContent.project.replaceParameters =
          Boolean.parseBoolean(rootElement.getAttribute("ReplaceParameters"));
    } else {
      data.templateContent.project.replaceParameters = false;
    }


    NodeList childList = rootNode.getChildNodes();
    for (int i = 0; i < childList.getLength(); ++i) {
      Node child = childList.item(i);
      String nodeName = child.getNodeName();
      // Lists are created lazily, so processProject can skip a kind that never appears.
      if (nodeName.equals(PROJECT_ITEM)) {
        if (data.templateContent.project.projectItems == null) {
          data.templateContent.project.projectItems = new ArrayList<ProjectItem>();
        }
        parseProjectItem(child, data.templateContent.project.projectItems);
      } else if (nodeName.equals(FOLDER)) {
        if (data.templateContent.project.folders == null) {
          data.templateContent.project.folders = new ArrayList<Folder>();
        }
        parseFolder(child, data.templateContent.project.folders);
      }
    }
  }

  /**
   * The folder is added before its children are parsed. Nested Folder elements recurse into its
   * own lists, so the tree mirrors the XML nesting.
   */
  private void parseFolder(Node rootNode, List<Folder> list) {
    Element rootElement = (Element) rootNode;
    Folder folder = new Folder();
    folder.attrName = rootElement.getAttribute("Name");
    if (rootElement.hasAttribute("TargetFolderName")) {
      folder.attrTargetFolderName = rootElement.getAttribute("TargetFolderName");
    }
    list.add(folder);

    NodeList childList = rootNode.getChildNodes();
    for (int i = 0; i < childList.getLength(); ++i) {
      Node child = childList.item(i);
      String nodeName = child.getNodeName();
      if (nodeName.equals(PROJECT_ITEM)) {
        if (folder.projectItems == null) {
          folder.projectItems = new ArrayList<ProjectItem>();
        }
        parseProjectItem(child, folder.projectItems);
      } else if (nodeName.equals(FOLDER)) {
        if (folder.folders == null) {
          folder.folders = new ArrayList<Folder>();
        }
        parseFolder(child, folder.folders);
      }
    }
  }

  /**
   * The trimmed text content is the relative source path. ReplaceParameters is true only for
   * "true", ignoring case.
   */
  private void parseProjectItem(Node rootNode, List<ProjectItem> list) {

    Element param = (Element) rootNode;
    ProjectItem item = new ProjectItem();

    if (param.hasAttribute("TargetFileName")) {
      item.attrTargetFileName = param.getAttribute("TargetFileName");
    } else {
      item.attrTargetFileName = null;
    }

    if (param.hasAttribute("ReplaceParameters")) {
      String value = param.getAttribute("ReplaceParameters");
      item.attrReplaceParameters = Boolean.parseBoolean(value);
    } else {
      item.attrReplaceParameters = false;
    }
    item.value = param.getTextContent().trim();
    list.add(item);
  }

  /**
   * <FullClassName> 태그를 파싱한다.
   * 
   * @param rootNode
   */
  private void parseFullClassName(Node rootNode) {
    // Only the simple name after the last '.' is kept and resolved in this class's package, e.g.
    // "A.B.WizardMobileTizen" gives "org.ixvanix.ncli.subcommands.createcsharp.WizardMobileTizen". A
    // name without a dot is used whole.
    String fullClassName = rootNode.getTextContent().trim();
    int last_index = fullClassName.lastIndexOf('.');
    data.wizardExtension.fullClassName =
        this.getClass().getPackage().getName() + "."
            + fullClassName.substring(last_index + 1);
  }


  /**
   * Runs the steps in a fixed order and returns the first nonzero result. Custom parameters come
   * first so file names and contents can use them. The project comes before the wizard so the new
   * "$guid1$" is in the map when a wizard such as WizardPCLTizen copies it. The wizard comes
   * before the links so values it adds, such as "$select_mobile$", reach child templates. A wizard
   * that declines returns 1 here, after the project files are already written.
   */
  public int copyFiles(String destDir, Map<String, String> symbolMap, CSSolutionInfo solution)
      throws UnexpectedException {
    // process custom parameters
    int ret = processCustomParamter(symbolMap);
    if (ret != 0) {
      return ret;
    }

    ret = processProject(destDir, symbolMap, solution);
    if (ret != 0) {
      return ret;
    }

    ret = processWizard(symbolMap);
    if (ret != 0) {
      return ret;
    }

    // process Collection
    ret = processProjectCollection(destDir, symbolMap, solution);
    if (ret != 0) {
      return ret;
    }

    return 0;
  }


  /**
   * set custom paramter to symbolMap
   * 
   * @param symbolMap
   * @return
   */
  private int processCustomParamter(Map<String, String> symbolMap) {
    // Entries overwrite existing keys of the same name; always returns 0.
    if (data.templateContent.paramter != null) {
      for (CustomParameter param : data.templateContent.paramter.customParamters) {
        symbolMap.put(param.attrName, param.attrValue);
      }
    }
    return 0;
  }

  /**
   * Process Wizard from vstmeplate.
   * 
   * @param symbolMap Symbol map
   * @return
   */
  private int processWizard(Map<String, String> symbolMap) {
    // Returns -1 when the class cannot be found or instantiated, 1 when its contructDictionary
    // returns false, and 0 otherwise. The class needs an accessible no-argument constructor and
    // must sit in this package, since parseFullClassName builds the name that way.
    if (data.wizardExtension != null) {
      try {
        Class<?> cls = Class.forName(data.wizardExtension.fullClassName);
        IWizard wzd = (IWizard) cls.newInstance();
        if (wzd.contructDictionary(symbolMap))
          return 0;
        else
          return 1;
      } catch (ClassNotFoundException e) {
        return -1;
      } catch (InstantiationException e) {
        return -1;
      } catch (IllegalAccessException e) {
        return -1;
      }

    }
    return 0;
  }

  /**
   * Process collection data
   * 
   * @param destDir final destination directory.
   * @param symbolMap paramter of symbolMap
   * 
   */
  private int processProjectCollection(String destDir,
      Map<String, String> symbolMap, CSSolutionInfo solution) {
    try {
      if (data.templateContent.collection != null) {
        // Snapshot taken once before the loop. Each link's name and its "$ext_" copies come from
        // the map as it stood on entry, while symbolMap keeps values written by earlier links and
        // their children.
        Map<String, String> parentSymbols = new HashMap<>(symbolMap);

        for (ProjectTemplateLink link : data.templateContent.collection.templateLinks) {
          int ret;
          String projectname =
              replaceParamter(link.attrProjectName, parentSymbols);
          String projectPath = FileUtil.appendPath(destDir, projectname);
          File projectDir = new File(projectPath);
          // mkdir returns false if the directory already exists or its parent is missing; this is
          // only logged and copying continues.
          if (false == projectDir.mkdir()) {
            logger.error("Unable to make directory");
          }

          if (link.attrCopyParameters) {
            // Copied before the three names below are set. So "$ext_projectname$" keeps the
            // parent's project name while "$projectname$" becomes the link's.
            copyParameters(parentSymbols, symbolMap);
          }

          symbolMap.put("$projectname$", projectname);
          symbolMap.put("$safeprojectname$",
              makeSafeProjectName(projectname));
          // Written after copyParameters, so it replaces any "$ext_namespace$" derived from a
          // parent "$namespace$".
          symbolMap.put("$ext_namespace$",
              makeSafeProjectName(projectname));
          ret = link.vParser.copyFiles(projectPath, symbolMap, solution);
          // Only a negative result stops the loop. A child whose wizard declines returns 1, and
          // the next link is still processed.
          if (ret < 0) {
            return ret;
          }
        }
      }
    } catch (Exception e) {
      // Any exception from a link, including runtime ones from the child copy, becomes -1.
      return -1;
    }

    return 0;
  }

  /**
   * processProject
   * 
   * @param destDir
   * @param symbolMap
   * @param solution
   * @return
   */
  private int processProject(String destDir, Map<String, String> symbolMap,
      CSSolutionInfo solution) {
    // A fresh GUID is generated on each call and written to the shared "$guid1$", so a child
    // project overwrites its parent's value.
    if (data.templateContent.project != null) {
      try {
        // generates guid paramter
        String guid = UUID.randomUUID().toString();
        // Stored without braces; replaceParamter adds them only on lines containing
        // "<ProjectGuid>".
        symbolMap.put("$guid1$", guid);

        // copy temaplte file to '*.csproj' file.
        String src_csproj = FileUtil.appendPath(vstemplateDir, data.templateContent.project.file);

        String target_csproj;
        // TargetFileName has its tokens substituted: "$safeprojectname$.csproj" with "MyApp" gives
        // destDir/MyApp.csproj. Without it, the same name is built directly from the map.
        if (data.templateContent.project.targetFileName != null) {
          target_csproj = FileUtil.appendPath(destDir,
              replaceParamter(data.templateContent.project.targetFileName, symbolMap));
        } else {
          target_csproj = FileUtil.appendPath(destDir,
              symbolMap.get("$safeprojectname$") + ".csproj");
        }
        // Conditional blocks are resolved during the copy. Tokens are replaced afterwards in the
        // written file, and only when ReplaceParameters is true.
        copyFileWithParsingCondition(src_csproj, target_csproj, symbolMap);

        if (data.templateContent.project.replaceParameters) {
          replaceParametersInFile(target_csproj, symbolMap);
        }

        // The project is registered with the same GUID just stored in "$guid1$".
        solution.addProject(symbolMap.get("$projectname$"),
            target_csproj,
            guid);

        if (data.templateContent.project.projectItems != null) {
          for (ProjectItem item : data.templateContent.project.projectItems) {
            // Top-level items and folders read from the template directory and write under
            // destDir.
            processProjectItem(item, vstemplateDir, destDir, symbolMap);
          }
        }

        if (data.templateContent.project.folders != null) {
          for (Folder folder : data.templateContent.project.folders) {
            processFolder(folder, vstemplateDir, destDir, symbolMap);
          }
        }

      } catch (IOException e) {
        // Any IOException from copying items or folders ends the step with -1; files written
        // before it remain.
        return -1;
      }
    }
    return 0;
  }

  private int processFolder(Folder folder, String srcDir, String destDir,
      Map<String, String> symbolMap) throws IOException {
    // Name is the folder in the template; its items are read from there.
    String srcFolder = FileUtil.appendPath(srcDir, folder.attrName);
    String folderpath;
    // TargetFolderName has its tokens replaced; otherwise the output folder reuses the template
    // folder's name.
    if (folder.attrTargetFolderName != null) {
      folderpath = FileUtil.appendPath(destDir,
          replaceParamter(folder.attrTargetFolderName, symbolMap));
    } else {
      folderpath = FileUtil.appendPath(destDir, folder.attrName);
    }
    try {
      // Only the last path level is created, and a false result, such as when the folder already
      // exists, is ignored. .cs and .csproj copies create missing parents themselves.
      new File(folderpath).mkdir();
    } catch (Exception e) {
      return -1;
    }

    if (folder.projectItems != null) {
      for (ProjectItem item : folder.projectItems) {
        processProjectItem(item, srcFolder, folderpath, symbolMap);
      }
    }

    if (folder.folders != null) {
      for (Folder fd : folder.folders) {
        // Nested folders descend one level on both the source and destination side.
        processFolder(fd, srcFolder, folderpath, symbolMap);
      }
    }
    return 0;
  }

  /**
   * process Project Item
   * 
   * @param srcDir template directory that holds the item.
   * @param destDir final destination directory.
   * @param symbolMap paramter of symbolMap
   * @throws IOException error in directory making.
   */
  private int processProjectItem(ProjectItem item, String srcDir, String destDir,
      Map<String, String> symbolMap) throws IOException {

    String srcpath = FileUtil.appendPath(srcDir, item.value);
    String dstpath;
    // Take srcDir "/t/App" and value "Properties/AssemblyInfo.cs". With no TargetFileName the item
    // is copied to destDir/Properties/AssemblyInfo.cs. With TargetFileName "$safeprojectname$.cs"
    // and "MyApp", it is written to destDir/MyApp.cs.
    if (item.attrTargetFileName != null) {
      String attr = replaceParamter(item.attrTargetFileName, symbolMap);
      dstpath = FileUtil.appendPath(destDir, attr);
    } else {
      // By default the item keeps the same relative path under destDir that it has under srcDir.
      dstpath = FileUtil.appendPath(destDir, item.value);
    }

    // An IOException is passed to the caller; otherwise the result is 0.
    try {
      copyFileWithParsingCondition(srcpath, dstpath, symbolMap);

      // TODO Replace paramter in other types
      if (item.attrReplaceParameters) {
        replaceParametersInFile(dstpath, symbolMap);
      }
    } catch (IOException e) {
      throw e;
    }

    return 0;
  }

  /**
   * if/else and replace parameters in target file.
   * 
   * @param srcpath source path.
   * @param dstpath destination path.
   * @param symbolMap map of symbo.
   * @throws IOException Input/output error.
   */
  private void copyFileWithParsingCondition(String srcpath, String dstpath,
      Map<String, String> symbolMap)
      throws IOException {

    // Chosen by destination extension. .cs and .csproj files are read as UTF-8 lines and filtered
    // through the directives; any other file goes to FileUtil.copyTo without filtering.
    if (dstpath.endsWith(".cs") || dstpath.endsWith(".csproj")) {

      File parent = new File(dstpath).getParentFile();
      // A bare file name with no directory part has no parent and is refused.
      if (parent == null) {
        throw new IOException("Parent directory of " + dstpath
            + " is not valid");
      }
      if (!parent.exists()) {
        if (!parent.mkdirs()) {
          throw new IOException("File copy error. "
              + "Cannot create directory - " + parent.getAbsolutePath());
        }
      }

      List<String> newLines = new ArrayList<>();
      String currentline;
      // bCopy is the AND of every entry on conditionStack, one entry per open $if$; an empty stack
      // copies everything. Directive lines themselves are never written.
      Boolean bCopy = true;
      Stack<Boolean> conditionStack = new Stack<>();
      // Input that is not valid UTF-8 makes readAllLines throw MalformedInputException, an
      // IOException.
      List<String> readLines = Files.readAllLines(Paths.get(srcpath),
          StandardCharsets.UTF_8);
      int i = 0;
      int numberOfLines = readLines.size();

      currentline = (i >= numberOfLines ? null : readLines.get(i));

      while (currentline != null) {
        String trimline = currentline.trim();

        if (trimline.startsWith("$if$")) {

          // Inside a false block, a nested $if$ is not evaluated and pushes false, so its $else$
          // cannot enable lines. Outer false gives [false], the inner $if$ gives [false,false],
          // and the inner $else$ gives [false,true], whose AND is still false.
          if (bCopy) {
            // substring(4) drops the "$if$" prefix, leaving for example ("$select_tv$" == "true").
            Boolean bRet = evaluateExpression(trimline.substring(4).trim(), symbolMap);
            bCopy = updateStack("if", conditionStack, bRet);
          } else {
            bCopy = updateStack("if", conditionStack, false);
          }
        } else if (trimline.startsWith("$else$")) {
          // set else condition
          bCopy = updateStack("else", conditionStack, bCopy);

          String expr = trimline.substring(6).trim();
          // For "$else$ $if$ (...)", the remainder is reprocessed as an $if$ line without
          // advancing i, which opens a new level. Such a chain needs one $endif$ per $if$,
          // including the one after $else$. Any other text after $else$ is dropped.
          if (expr.startsWith("$if$")) {

            currentline = trimline.substring(6);
            continue;
          }
        } else if (trimline.startsWith("$endif$")) {

          bCopy = updateStack("endif", conditionStack, bCopy);

        } else {
          // Kept lines retain their original indentation.
          if (bCopy)
            newLines.add(currentline);
        }
        currentline = (++i >= numberOfLines ? null : readLines.get(i));
      }
      // Files.write ends every line with the platform line separator, so output line endings can
      // differ from the source's.
      Files.write(Paths.get(dstpath), newLines, StandardCharsets.UTF_8);

    } else {// binary file does not need a paser.
      FileUtil.copyTo(srcpath, dstpath);
    }
  }

  /**
   * update stack and retrun boolean value it'd be needed.
   * 
   * @param keyword string
   * @param conditions stack
   * @param bRet caculated value.
   * @return return current boolean value.
   */
  private boolean updateStack(String keyword, Stack<Boolean> conditions,
      boolean bRet) {
    // For "else" the bRet argument is unused; the top entry is inverted instead.
    if (keyword.equals("if"))
      conditions.push(bRet);
    else if (keyword.equals("else")) {
      boolean prev = conditions.pop();
      conditions.push(!prev);
    } else if (keyword.equals("endif")) {
      conditions.pop();
    }
    return getAndValue(conditions);
  }

  /**
   * get a boolean value from conditions.
   * 
   * @param conditions stack of conditional value.
   * @return logical and value.
   */
  private boolean getAndValue(Stack<Boolean> conditions) {
    // True for an empty stack, so text outside any $if$ block is always copied.
    for (Boolean bool : conditions) {
      if (bool == false)
        return false;
    }
    return true;
  }

  /**
   * evaluate expression - if and condition.<br />
   * ex> ("key" == "value").
   * 
   * @param expr expression.
   * @param symbolMap symbol map
   * @return calculated value.
   */
  private boolean evaluateExpression(String expr,
      Map<String, String> symbolMap) {
    // Both sides are substituted and compared ignoring case. With "$select_mobile$" set to "true",
    // ("$select_mobile$" == "TRUE") is true. An unset token becomes "", so ("$x$" == "") is true
    // when $x$ is missing. Only the first comparison found in expr counts, and text not matching
    // the pattern gives false.
    Pattern pt = Pattern.compile(PATTERN_EXPRESSION);
    Matcher mt = pt.matcher(expr);
    if (mt.find()) {
      String key = mt.group(2);
      String value = mt.group(4);
      if (key != null && value != null) {
        String rKey = replaceParamter(key, symbolMap);
        String rValue = replaceParamter(value, symbolMap);
        if (rKey.equalsIgnoreCase(rValue))
          return true;
        return false;
      }
    }

    return false;
  }

  /**
   * replace paramter in replaceParamter node
   * 
   * @param filepath
   * @param symbolMap
   * 
   */
  private void replaceParametersInFile(String filepath,
      Map<String, String> symbolMap) throws IOException {
    // Rewrites the file in place after it was copied. Lines without '$' are kept as they are.
    List<String> newLines = new ArrayList<String>();
    List<String> readLines = Files.readAllLines(Paths.get(filepath),
        StandardCharsets.UTF_8);

    for (String line : readLines) {
      if (line.contains("$")) {
        newLines.add(replaceParamter(line, symbolMap));
      } else {
        newLines.add(line);
      }
    }
    Files.write(Paths.get(filepath), newLines, StandardCharsets.UTF_8);

  }

  /**
   * replace paramter with symbol list.
   * 
   * @param original original string.
   * @param symbolMap symbol map
   * @return var changed string.
   */
  private String replaceParamter(String original,
      Map<String, String> symbolMap) {
    // Each token is looked up as written, dollar signs included, and unknown tokens become empty:
    // "$foo$.cs" gives ".cs". On a string containing "<ProjectGuid>", any token containing
    // lowercase "guid" gets braces, so "<ProjectGuid>$guid1$</ProjectGuid>" becomes
    // "<ProjectGuid>{<uuid>}</ProjectGuid>". quoteReplacement keeps '$' and '\' in values literal.
    Pattern patternParam = Pattern.compile(PATTERN_PARAMETER);
    Matcher matcher = patternParam.matcher(original);
    StringBuffer sbuffer = new StringBuffer();

    while (matcher.find()) {
      String token = matcher.group();

      String value = symbolMap.get(token);
      if (value == null) {
        value = "";
      } else if (token.contains("guid") && original.contains("<ProjectGuid>")) {
        value = "{" + value + "}";
      }
      matcher.appendReplacement(sbuffer, Matcher.quoteReplacement(value));
    }
    matcher.appendTail(sbuffer);
    return sbuffer.toString();
  }

  /**
   * copy parameters from parent parameters if attribute CopyParameters is
   * true.<br/>
   * the first '$' in each key is replaced with '$ext_'.
   * 
   * @param parentSymbols parent symbolMap
   * @param symbolMap current symbolMap
   * @return new symbol map include new symbols.
   */
  private Map<String, String> copyParameters(
      Map<String, String> parentSymbols, Map<String, String> symbolMap) {
    // Adds a prefixed copy of every parent entry beside the existing keys, so "$safeprojectname$"
    // becomes "$ext_safeprojectname$". Only the first '$' is replaced; Pattern.quote and
    // quoteReplacement keep the dollar signs literal.
    for (Map.Entry<String, String> entry : parentSymbols.entrySet()) {
      String key = entry.getKey();
      symbolMap.put(
          key.replaceFirst(Pattern.quote("$"),
              Matcher.quoteReplacement("$ext_")),
          entry.getValue());
    }
    return symbolMap;
  }

}
