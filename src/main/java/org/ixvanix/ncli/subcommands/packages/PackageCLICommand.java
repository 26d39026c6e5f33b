/*
 * A subcommand that packages a web project as a .wgt archive. It finds config.xml in the working
 * directory, or failing that in the project path, and reads the project name from it. It then
 * either hands the job to PackageWebMultiCommand when reference paths are set, or signs the
 * working directory, collects the files the shared filter accepts, deletes any old archive and
 * zips the files into outputPath/projectName.wgt. The setters must be called before the command
 * runs. The one filter object is shared with the signer and is reset by getResources, so the
 * signer and the archive leave out the same patterns.
 */
package org.ixvanix.ncli.subcommands.packages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.ixvanix.common.Factory;
import org.ixvanix.common.FactoryWithArgument;
import org.ixvanix.common.builder.Resource;
import org.ixvanix.common.builder.ResourceLayer;
import org.ixvanix.common.core.command.ExecutionContext;
import org.ixvanix.common.core.command.Executor;
import org.ixvanix.common.core.command.policy.PolicyRegistry;
import org.ixvanix.common.core.command.prompter.NopPrompter;
import org.ixvanix.common.core.command.zip.ZipCommand;
import org.ixvanix.common.file.FileHandler;
import org.ixvanix.common.file.Filter;
import org.ixvanix.common.file.SimpleFileFilter;
import org.ixvanix.common.file.StandardFileHandler;
import org.ixvanix.common.file.VirtualFileHandler;
import org.ixvanix.common.file.filter.WildCardFilterFactory;
import org.ixvanix.common.util.CollectionUtil;
import org.ixvanix.common.util.FileUtil;
import org.ixvanix.common.util.FilenameUtil;
import org.ixvanix.common.util.IOUtil;
import org.ixvanix.ncli.config.Configuration;
import org.ixvanix.ncli.ide.messages.TizenCLIMessages;
import org.ixvanix.ncli.subcommands.AbstractSubCommand;
import org.ixvanix.ncli.subcommands.sign.SignCLICommand;
import org.w3c.dom.Document;

public class PackageCLICommand extends
		AbstractSubCommand<PackageCLICommandData> {

	/** Default target directory. */
	protected String projectPath;

	/** Default resource root name */
	protected String projectName;

	/** Default output file path. */
	protected String outputPath = null;

	/** Configuration file name. */
	protected static final String TIZEN_WEB_CONFIG_FILE = "config.xml";

	/** Tizen's signature file */
	protected static final String SIGNATURE_FILE = "signature1.xml";

	/** Tizen's author signature file */
	protected static final String AUTHOR_SIGNATURE_FILE = "author-signature.xml";

	/** Build Result directory */
	protected static final String BUILD_RESULT_DIR = ".buildResult";

	/** Default command execution data. */
	protected PackageCLICommandData data = new PackageCLICommandData();

	// default fileFilter
	protected SimpleFileFilter filter = new SimpleFileFilter(true);

	/**
	 * Turns each include or exclude pattern string into a wildcard Filter for the shared filter.
	 */
	protected FactoryWithArgument<Filter, String> filterFactory = new WildCardFilterFactory();

	/** Default resource layer name. */
	protected static final String RESOURCE_LAYER_START = "start";

	/** Profile path */
	private String profilesPath;

	/**
	 * Signing profile; when it is null or empty, signing falls back to the default certificate.
	 */
	protected String profileName;

	private Configuration config;

	private String configPath;

	private Document configDoc;

	/**
	 * When this is non-empty, call hands the whole job to PackageWebMultiCommand and skips signing
	 * and zipping here.
	 */
	private List<String> refPaths = null;

	private boolean isWebWidget = false;

	public PackageCLICommand() {
		// tizen config
		config = new Configuration();
	}

	/**
	 * Returns null on every failure it detects and the filled data object on success.
	 */
	@Override
	protected PackageCLICommandData call() {
		log.debug("Base project directory: {}", projectPath);

		// check config.xml
		configPath = findAndGetFileName(workingDir, TIZEN_WEB_CONFIG_FILE);

		// Falls back to the project path only when the working directory has no regular file named
		// exactly config.xml; subdirectories are not searched.
		if (configPath == null)
			configPath = findAndGetFileName(new File(projectPath),
					TIZEN_WEB_CONFIG_FILE);

		if (configPath != null) {
			try {
				configDoc = WebProject.getDocument(configPath);
				if (configDoc == null) {
					progressLog.error("Error config file is not exist");
					return null;
				}

				projectName = WebProject.getProjectName(configDoc);
				if (projectName == null) {
					progressLog
							.error("Error occured during getting project name from config file");
					return null;
				}
			} catch (Exception e) {
				progressLog.error(
						"Error occured during getting project config file",
						e.getMessage());
				return null;
			}
		} else {
			progressLog.error(String.format(
					"Not found tizen web project in %s", projectPath));
			return null;
		}

		if (refPaths != null && !refPaths.isEmpty()) {
			PackageWebMultiCommand cmd = new PackageWebMultiCommand();
			cmd.setWorkingDir(workingDir);
			cmd.setProfileName(profileName);
			cmd.setReferencePaths(refPaths);
			cmd.setOutputPath(outputPath);
			// The multi-package command's result is returned as it is.
			return cmd.runCommand();
		} else {
			// run sign command
			SignCLICommand signCmd = new SignCLICommand();
			signCmd.setWorkingDir(workingDir);
			// Signing leaves out the files that the archive leaves out.
			setExcludes(getDefaultExcludes());
			// The signer receives the same filter object that the archive step uses, already
			// loaded with the default excludes.
			signCmd.setFilter(filter);

			if (profileName != null && !profileName.isEmpty()) {
				// profiles.path is tried first, then default.profiles.path; if both are null or
				// empty, the command stops before signing.
				profilesPath = config.getValue("profiles.path");
				if (profilesPath == null)
					profilesPath = config.getValue("default.profiles.path");

				if (profilesPath == null || profilesPath.isEmpty()) {
					log.error(String
							.format("The path of '%s' does not exist. Update 'tizen cli-config -g %s='valid path'.",
									"profiles.path", "profiles.path"));
					progressLog
							.error(String
									.format("The path of '%s' does not exist. Update 'tizen cli-config -g %s='valid path'.",
											"profiles.path", "profiles.path"));
					return null;
				}

				signCmd.setProfileName(profileName);
			}
			else {
				signCmd.setUseDefaultCertificate(true);
			}
			
			// The signing result is not inspected. The signature files checked below only produce
			// warnings, and packaging goes on without them.
			signCmd.runCommand();

			// check tizen signature file
			String fileName = findAndGetFileName(workingDir, SIGNATURE_FILE);
			if (fileName == null)
				progressLog.info("Warning: Not found tizen signature file");

			// check author signature file
			String authorFileName = findAndGetFileName(workingDir,
					AUTHOR_SIGNATURE_FILE);
			if (authorFileName == null)
				progressLog
						.info("Warning: Not found tizen author signature file");

			// logging
			String[] excludes = getDefaultExcludes();
			log.debug("Excludes File Pattern: {}",
					CollectionUtil.toString(excludes));
			progressLog.info("Excludes File Pattern: {}",
					CollectionUtil.toString(excludes));

			// get resources from working directory
			ResourceLayer startLayer = new ResourceLayer(RESOURCE_LAYER_START,
					new VirtualFileHandler());
			Resource[] resources = null;
			try {
				// No include patterns are passed, and getResources loads the default excludes into
				// the shared filter again.
				resources = getResources(workingDir.getAbsolutePath(),
						startLayer, null, excludes);
			} catch (IOException e) {
				log.error("Error occured during reading resource", e.getMessage());
				return null;
			}

			// check output
			File outputFile = new File(outputPath + File.separator
					+ projectName + "." + "wgt");

			// The path is recorded before the archive is written. For example, outputPath
			// "/tmp/out" and project name "Hello" give "/tmp/out/Hello.wgt".
			data.setWgtPath(outputFile.getAbsolutePath());

			log.debug("Widget path: {}", outputFile.getAbsolutePath());

			try {
				// Any old archive is removed first; if delete returns false, this is only logged
				// and zipping still goes ahead.
				if (outputFile.exists()) {
					if (!outputFile.delete()) {
						log.error("Unable to delete");
					}
				}
			} catch (Exception e) {
				log.error("Error occured during delete", e.getMessage());
				return null;
			}

			// create wgt
			zipFiles(outputFile.getAbsolutePath(),
					workingDir.getAbsolutePath(), resources);
			return data;
		}
	}

	@SuppressWarnings("unused")
	private boolean validateProfilesPath() {
		boolean result = false;
		if (profilesPath != null) {
			File profiles = new File(profilesPath);
			if (profiles.exists())
				result = true;
			else {
				progressLog.info(NLS.bind(
						TizenCLIMessages.SIGN_NO_PROFILES, profilesPath));
			}
		}
		else
			progressLog.info(TizenCLIMessages.SIGN_NO_CONFIG_PROFILES);

		return result;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setProfileName(String profile) {
		profileName = profile;
	}

	public void setReferencePaths(List<String> refPaths) {
		this.refPaths = refPaths;
	}

	public List<String> getReferencePaths() {
		return refPaths;
	}

	/**
	 * Looks only at direct children of baseDir. Returns null when baseDir cannot be listed, or
	 * when the only entry with that name is a directory.
	 */
	private String findAndGetFileName(File baseDir, String fileName) {
		File[] filesAndDirs = baseDir.listFiles();

		if (null == filesAndDirs) {
			return null;
		}

		for (File file : filesAndDirs) {
			String name = file.getName();
			if (name.equals(fileName) && file.isFile()) {
				return file.getAbsolutePath();
			}
		}

		return null;
	}

	/**
	 * Walks every file under baseDir recursively and skips any that the shared filter rejects by
	 * its path relative to baseDir; baseDir itself is never tested against the filter. Each kept
	 * file becomes a Resource whose contents come from a stream that is closed in the finally
	 * block, whether or not setContents succeeds.
	 */
	private Resource[] getResources(String baseDir,
			ResourceLayer resourceLayer, String[] includes, String[] excludes)
			throws IOException {

		List<File> files = FileUtil.findFiles(new File(baseDir), ".*", true);

		List<Resource> resources = new ArrayList<Resource>();
		FileHandler fh = resourceLayer.getFileHandler();

		setIncludes(includes);
		setExcludes(excludes);

		for (File file : files) {
			String filePath = file.getPath();
			if (!FilenameUtil.equals(filePath, baseDir)
					&& !filter.accept(baseDir,
							FilenameUtil.getRelativePath(baseDir, filePath))) {
				log.debug("Ignore File: {}", filePath);
				progressLog.info("Ignore File: {}", filePath);
				continue;
			}

			Resource resource = new Resource(resourceLayer, filePath);
			String dir = null;
			if (file.isFile())
				dir = file.getParent();
			else
				dir = filePath;

			// Makes sure the file's directory exists, creating parents, in the layer's file
			// handler before the resource is filled.
			if (!fh.is(dir, FileHandler.Attribute.EXISTS)) {
				fh.makeDirectory(dir, true);
			}

			InputStream is = null;
			try {
				is = new FileInputStream(file);
				resource.setContents(is);
				resources.add(resource);
			} finally {
				IOUtil.tryClose(is);
			}
		}
		return resources.toArray(new Resource[resources.size()]);
	}

	/**
	 * Clears the old list first, so each call replaces the patterns rather than adding to them;
	 * null leaves the list empty.
	 */
	public void setIncludes(String[] includes) {
		filter.clearIncludes();
		if (null != includes) {
			for (String include : includes) {
				filter.addIncludes(filterFactory.create(include));
			}
		}
	}

	/**
	 * Like setIncludes, each call replaces the exclude list, and null leaves it empty.
	 */
	public void setExcludes(String[] excludes) {
		filter.clearExcludes();
		if (null != excludes) {
			for (String exclude : excludes) {
				filter.addExcludes(filterFactory.create(exclude));
			}
		}
	}

	// Default fileHandler:
	protected FileHandler fileHandler = new StandardFileHandler();

	/**
	 * Runs a ZipCommand through an Executor whose context pairs fileHandler with a prompter that
	 * never asks, so zipping needs no user input.
	 */
	private void zipFiles(String wgtPath, String baseDir,
			Resource[] resources) {
		ZipCommand command = new ZipCommand(baseDir, resources, wgtPath);

		Executor executor = new Executor(new Factory<ExecutionContext>() {
			@Override
			public ExecutionContext create() {
				return new ExecutionContext(new PolicyRegistry(), // policy
						new NopPrompter(), // prompter
						fileHandler);
			}
		});

		executor.execute(command);
	}

	protected boolean exists(String path) throws IOException {
		return fileHandler.is(path, FileHandler.Attribute.EXISTS);
	}

	/**
	 * A path counts as a valid root when a ".project" file exists directly under it.
	 */
	protected boolean isValidRoot(String path) throws IOException {
		String projectFilePath = FilenameUtil
				.addTailingPath(path, ".project");

		return fileHandler.is(projectFilePath,
				FileHandler.Attribute.EXISTS);
	}

	/**
	 * Temporary files left out of both the signature and the archive.
	 */
	protected String[] getDefaultExcludes() {
		return new String[] { ".manifest.tmp", ".delta.lst" };
	}

	protected void zipFiles(String wgtPath, String baseDir) {
		zipFiles(wgtPath, baseDir, null);
	}

	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}
}
