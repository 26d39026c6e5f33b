package org.ixvanix.ncli.subcommands.packages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.ixvanix.common.util.FileUtil;
import org.ixvanix.common.util.FilenameUtil;
import org.ixvanix.ncli.subcommands.sign.SignCLICommand;

/**
 * Packages a web project with its reference projects. The main project's files, and each
 * reference project's files under a folder named after that project, are laid into
 * BUILD_RESULT_DIR of the working directory, which is signed and zipped into
 * outputPath/projectName.wgt.
 */
public class PackageWebMultiCommand extends PackageCLICommand {

	@Override
	protected PackageCLICommandData call() {
		try {
			for (String refPath : getReferencePaths()) {
				if (!isValidRoot(refPath)) {
					progressLog.error("Not a project root, no .project file in {}", refPath);
					return null;
				}
			}
			projectName = WebProject.getProjectName(WebProject.getDocument(
					FilenameUtil.addTailingPath(workingDir.getPath(), TIZEN_WEB_CONFIG_FILE)));

			File resultDir = new File(workingDir, BUILD_RESULT_DIR);
			if (exists(resultDir.getPath())) {
				try (Stream<File> old = Files.walk(resultDir.toPath()).map(p -> p.toFile())) {
					old.sorted(Comparator.reverseOrder()).forEach(File::delete);
				}
			}
			copyProject(workingDir, resultDir);
			for (String refPath : getReferencePaths()) {
				String refName = NativeProject.getProjectName(NativeProject.getDocument(
						FilenameUtil.addTailingPath(refPath, ".project")));
				copyProject(new File(refPath), new File(resultDir, refName));
			}

			SignCLICommand signCmd = new SignCLICommand();
			signCmd.setWorkingDir(resultDir);
			if (profileName != null && !profileName.isEmpty())
				signCmd.setProfileName(profileName);
			else
				signCmd.setUseDefaultCertificate(true);
			signCmd.runCommand();

			String wgtPath = new File(getOutputPath(), projectName + ".wgt").getAbsolutePath();
			zipFiles(wgtPath, resultDir.getAbsolutePath());
			data.setWgtPath(wgtPath);
			return data;
		} catch (IOException e) {
			progressLog.error("Error occured during packaging: {}", e.getMessage());
			return null;
		}
	}

	/**
	 * Copies the files under from into to, leaving out the default excludes and from's own
	 * BUILD_RESULT_DIR.
	 */
	private void copyProject(File from, File to) throws IOException {
		setExcludes(getDefaultExcludes());
		for (File file : FileUtil.findFiles(from, ".*", true)) {
			String relative = FilenameUtil.getRelativePath(from.getPath(), file.getPath());
			if (relative.startsWith(BUILD_RESULT_DIR + "/")
					|| !filter.accept(from.getPath(), relative))
				continue;
			FileUtil.copyTo(file.getPath(), new File(to, relative).getPath());
		}
	}
}
