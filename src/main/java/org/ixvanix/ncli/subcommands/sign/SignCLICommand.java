package org.ixvanix.ncli.subcommands.sign;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.osgi.util.NLS;
import org.ixvanix.common.core.application.InstallPathConfig;
import org.ixvanix.common.file.Filter;
import org.ixvanix.common.util.FileUtil;
import org.ixvanix.common.util.FilenameUtil;
import org.ixvanix.ncli.config.Configuration;
import org.ixvanix.ncli.ide.messages.TizenCLIMessages;
import org.ixvanix.ncli.subcommands.AbstractSubCommand;
import org.w3c.dom.Document;

/**
 * Signs the working directory: author-signature.xml with the author key over every file that the
 * filter accepts but the signature files, then signature1.xml with the distributor key over those
 * files and the author signature. Each reference is a file's path relative to the directory with its SHA-256 digest.
 *
 * The keys come from a profile of the profiles file (see README), or from the default
 * certificate, which is the profile "default" of DEFAULT_CERTIFICATE in the SDK tools folder.
 */
public class SignCLICommand extends AbstractSubCommand<Boolean> {

	public static final String AUTHOR_SIGNATURE_FILE = "author-signature.xml";

	public static final String SIGNATURE_FILE = "signature1.xml";

	public static final String DEFAULT_CERTIFICATE = "certificate/default.properties";

	private static final String DEFAULT_PROFILE = "default";

	private String profileName;

	private boolean useDefaultCertificate = false;

	private Filter filter = (baseDir, relativePath) -> true;

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public void setUseDefaultCertificate(boolean useDefaultCertificate) {
		this.useDefaultCertificate = useDefaultCertificate;
	}

	/**
	 * Gives false, with the reason in progressLog, when the keys cannot be had or signing fails.
	 */
	@Override
	protected Boolean call() {
		File profilesFile;
		String profile = profileName;
		if (useDefaultCertificate) {
			profilesFile = new File(FileUtil.appendPath(InstallPathConfig.getToolsPath(),
					DEFAULT_CERTIFICATE));
			profile = DEFAULT_PROFILE;
		} else {
			Configuration config = new Configuration();
			String profilesPath = config.getValue("profiles.path");
			if (profilesPath == null)
				profilesPath = config.getValue("default.profiles.path");
			if (profilesPath == null || profilesPath.isEmpty()) {
				progressLog.info(TizenCLIMessages.SIGN_NO_CONFIG_PROFILES);
				return false;
			}
			// A relative path is taken from the SDK tools folder.
			profilesFile = Paths.get(InstallPathConfig.getToolsPath()).resolve(profilesPath)
					.toFile();
		}
		if (!profilesFile.isFile()) {
			progressLog.info(NLS.bind(TizenCLIMessages.SIGN_NO_PROFILES, profilesFile));
			return false;
		}

		try {
			Properties profiles = new Properties();
			try (InputStream in = new FileInputStream(profilesFile)) {
				profiles.load(in);
			}
			KeyStore.PrivateKeyEntry author = loadKey(profiles, profile + ".author", profilesFile);
			KeyStore.PrivateKeyEntry distributor = loadKey(profiles, profile + ".distributor",
					profilesFile);
			if (author == null || distributor == null)
				return false;

			new File(workingDir, AUTHOR_SIGNATURE_FILE).delete();
			new File(workingDir, SIGNATURE_FILE).delete();
			List<String> files = listFiles();
			sign(author, files, AUTHOR_SIGNATURE_FILE);
			files.add(AUTHOR_SIGNATURE_FILE);
			sign(distributor, files, SIGNATURE_FILE);
			return true;
		} catch (Exception e) {
			progressLog.error("Signing failed: {}", e.toString());
			return false;
		}
	}

	/**
	 * The key of the keystore that the profile entry names, relative to the profiles file, opened
	 * with the entry's ".password". Null, reported, when the entry or the keystore is missing.
	 */
	private KeyStore.PrivateKeyEntry loadKey(Properties profiles, String entry, File profilesFile)
			throws IOException, GeneralSecurityException {
		String keystorePath = profiles.getProperty(entry);
		if (keystorePath == null) {
			progressLog.info("Profile entry '{}' is not found in {}", entry, profilesFile);
			return null;
		}
		File keystoreFile = profilesFile.getAbsoluteFile().toPath().resolveSibling(keystorePath)
				.toFile();
		if (!keystoreFile.isFile()) {
			progressLog.info("The keystore {} does not exist.", keystoreFile);
			return null;
		}
		char[] password = profiles.getProperty(entry + ".password", "").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystoreFile)) {
			keyStore.load(in, password);
		}
		for (String alias : Collections.list(keyStore.aliases())) {
			if (keyStore.isKeyEntry(alias)) {
				return (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias,
						new KeyStore.PasswordProtection(password));
			}
		}
		progressLog.info("The keystore {} holds no key.", keystoreFile);
		return null;
	}

	/**
	 * Relative paths, with '/', of the files under the working directory that the filter accepts,
	 * sorted.
	 */
	private List<String> listFiles() {
		List<String> files = new ArrayList<String>();
		for (File file : FileUtil.findFiles(workingDir, ".*", true)) {
			String relative = FilenameUtil.getRelativePath(workingDir.getPath(), file.getPath());
			if (filter.accept(workingDir.getPath(), relative))
				files.add(relative);
		}
		Collections.sort(files);
		return files;
	}

	private void sign(KeyStore.PrivateKeyEntry key, List<String> files, String signatureFile)
			throws Exception {
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		DigestMethod sha256 = factory.newDigestMethod(DigestMethod.SHA256, null);
		List<Reference> references = new ArrayList<Reference>();
		for (String file : files) {
			references.add(factory.newReference(toURI(file), sha256));
		}
		SignedInfo signedInfo = factory.newSignedInfo(
				factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
						(C14NMethodParameterSpec) null),
				factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), references);
		KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
		List<Certificate> chain = Arrays.asList(key.getCertificateChain());
		KeyInfo keyInfo = keyInfoFactory.newKeyInfo(
				Collections.singletonList(keyInfoFactory.newX509Data(chain)));

		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
		Document doc = builderFactory.newDocumentBuilder().newDocument();
		DOMSignContext context = new DOMSignContext(key.getPrivateKey(), doc);
		context.setURIDereferencer(fileDereferencer(workingDir));
		factory.newXMLSignature(signedInfo, keyInfo).sign(context);

		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc),
				new StreamResult(new File(workingDir, signatureFile)));
		log.debug("Signed {} file(s) into {}", files.size(), signatureFile);
	}

	private static String toURI(String relativePath) throws URISyntaxException {
		return new URI(null, null, relativePath, null).getRawPath();
	}

	/**
	 * Resolves a reference URI to the bytes of that file under dir.
	 */
	public static URIDereferencer fileDereferencer(File dir) {
		return (uriReference, context) -> {
			try {
				String path = URI.create(uriReference.getURI()).getPath();
				return new OctetStreamData(new ByteArrayInputStream(
						Files.readAllBytes(new File(dir, path).toPath())));
			} catch (IOException e) {
				throw new URIReferenceException(e);
			}
		};
	}
}
