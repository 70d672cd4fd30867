/*
 * Context-mode whose values are lower-case hex digests of UTF-8 text: the source text's digest
 * marks its default translation, and the digest of the entry key's text marks a translation of
 * that entry alone, which is why isUnique answers true. A null or empty value also counts as
 * default.
 */
package org.obrilio.cyclotis.cymelix.proj.ctx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import org.cymelix.core.data.SourceTextEntry;
import org.obrilio.cyclotis.cymelix.Cyclotis;

/**
 * Context-mode which uses the lower-case hexadecimal digest (e.g. MD5 or SHA1)
 * of the source text as default value and of the key as the entry's value.
 * 
 */
public class DigestStringContextMode extends StringContextMode implements Cyclotis.DigestAlgorithm {

	private final MessageDigest messageDigest;

	/**
	 * @throws NoSuchAlgorithmException for an unknown algorithm
	 */
	public DigestStringContextMode(String algorithm) throws NoSuchAlgorithmException {
		messageDigest = MessageDigest.getInstance(algorithm);
	}

	@Override
	public synchronized String digest(String text) {
		return HexFormat.of().formatHex(messageDigest.digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	protected String convert(String val) {
		return digest(val);
	}

	@Override
	public String defaultValueForSource(String sourceText) {
		return digest(sourceText);
	}

	@Override
	public String nonDefaultValueForEntry(SourceTextEntry key) {
		return digest(key.getKey().toString());
	}

	@Override
	public boolean isDefault(String value) {
		return value == null || value.equals("");
	}

	@Override
	public boolean isDefault(SourceTextEntry key, String value) {
		// isDefault(value) runs first, so equals is never called on null.
		return isDefault(value) || value.equals(defaultValueForSource(key.getKey().sourceText));
	}

	@Override
	public boolean isCorrectKey(SourceTextEntry key, String value) {
		return nonDefaultValueForEntry(key).equals(value);
	}

	public String toString() {
		return messageDigest.getAlgorithm();
	}

	@Override
	public boolean isUnique() {
		return true;
	}
}
