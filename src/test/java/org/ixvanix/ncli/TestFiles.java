/*
 * Shared test helpers that write and read UTF-8 text files, unzip an archive while collecting its
 * entry names, and verify an XML signature file against the files beside it. The package tests
 * chain them: the archive is unzipped into a fresh folder, then verify checks each signature
 * there. Verification uses the same dereferencer that SignCLICommand signs with, so reference URIs
 * resolve to the same bytes on both sides.
 */
package org.ixvanix.ncli;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ixvanix.ncli.subcommands.sign.SignCLICommand;
import org.w3c.dom.Document;

/** Helpers of the tests: files, archives and signatures. */
public class TestFiles {

	public static File write(File file, String text) throws IOException {
		// Parent folders are created first, so a nested path such as js/main app.js is written in
		// one call.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Extracts the archive into dir and gives its entry names, sorted. */
	public static TreeSet<String> unzip(File archive, File dir) throws IOException {
		TreeSet<String> names = new TreeSet<String>();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
			// Files.copy reads the zip stream only to the end of the current entry, so each loop
			// pass writes exactly one file before moving to the next entry.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				names.add(entry.getName());
				File file = new File(dir, entry.getName());
				file.getParentFile().mkdirs();
				Files.copy(zip, file.toPath());
			}
		}
		return names;
	}

	/**
	 * Checks the signature file in dir against the files of dir and the certificate it carries,
	 * and gives the URIs that it references, sorted.
	 */
	public static TreeSet<String> verify(File dir, String signatureFile) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new File(dir, signatureFile));
		// Only the first X509Certificate element is read, and its public key is the one the
		// signature must validate with.
		String certText = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate").item(0)
				.getTextContent();
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certText)));
		DOMValidateContext context = new DOMValidateContext(
				KeySelector.singletonKeySelector(cert.getPublicKey()), doc.getDocumentElement());
		// References are resolved under dir by the signer's own dereferencer, so an escaped URI
		// such as js/main%20app.js reads the file js/main app.js.
		context.setURIDereferencer(SignCLICommand.fileDereferencer(dir));
		XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
		// validate fails if the signature value or any reference digest does not match the files
		// now in dir.
		assertTrue(signatureFile + " does not verify", signature.validate(context));
		List<String> uris = new ArrayList<String>();
		for (Object reference : signature.getSignedInfo().getReferences())
			uris.add(URI.create(((Reference) reference).getURI()).getPath());
		return new TreeSet<String>(uris);
	}
}
