/*
 * Immutable holder for one discovered template: its title, directory, descriptor file path and
 * optional version, with equality based on title and version only.
 */
package org.ixvanix.ncli.subcommands.createcsharp;

/**
 * Represents csproj template.
 */
public class CSTemplateInfo {
  private String templateTitle;
  private String templatePath;
  private String vstemplateFile;
  private String tizenVersion;

  /**
   * Constructor.
   * @param templateTitle template title
   * @param templatePath template path
   * @param vstemplateFile vstemplate file
   */
  CSTemplateInfo(String templateTitle, String templatePath, String vstemplateFile) {
      // Leaves tizenVersion null, yet equals and hashCode call methods on this object's version,
      // so instances built here must not be compared or hashed.
      this.templateTitle = templateTitle;
      this.templatePath = templatePath;
      this.vstemplateFile = vstemplateFile;
  }

  /**
   * Constructor.
   * @param templateTitle template title
   * @param templatePath template path
   * @param vstemplateFile vstemplate file
   * @param tizenVersion tizen version
   */
  CSTemplateInfo(String templateTitle, String templatePath, String vstemplateFile, String tizenVersion) {
      this.templateTitle = templateTitle;
      this.templatePath = templatePath;
      this.vstemplateFile = vstemplateFile;
      this.tizenVersion = tizenVersion;
  }

  public String getTemplateTitle() {
      return templateTitle;
  }

  public String getTemplatePath() {
      return templatePath;
  }

  public String getVstemplateFile() {
      return vstemplateFile;
  }

  public String getTizenVersion() {
      return tizenVersion;
  }

  @Override
  public boolean equals(Object o) {
      if (o == null) {
          return false;
      }

      if(!(o instanceof CSTemplateInfo)) {
          return false;
      }

      CSTemplateInfo info = (CSTemplateInfo)o;
      // The two paths are ignored, so templates with the same title and version compare equal even
      // when they come from different directories. This object's title and version must be
      // non-null, while a null version on the argument simply compares unequal.
      return (this.templateTitle.equals(info.getTemplateTitle())
              && this.tizenVersion.equals(info.getTizenVersion()));
  }

  @Override
  public int hashCode() {
      // The product of the two field hashes, consistent with equals because it uses exactly the
      // fields that equals compares.
      return (this.templateTitle.hashCode() * this.tizenVersion.hashCode());
  }
}
