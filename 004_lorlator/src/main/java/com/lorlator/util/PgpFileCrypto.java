/*
 * Encrypts and decrypts whole files with OpenPGP through Bouncy Castle, using a public-key file
 * and a secret-key file kept in the context's data directory. encryptFile reads the source into
 * memory, compressLiteral wraps it as a ZIP-compressed literal packet, and encryptData seals that
 * with CAST5 for the first encryption-capable key that readPublicKey finds. decryptFile streams
 * ciphertext into decryptData, which matches recipients against the secret ring through
 * findPrivateKey, unwraps optional compression, checks integrity and only then writes plaintext.
 * Key file names, the provider name and every message come from a string table that the static
 * initializer fills and decodeString decodes on demand and caches.
 */
package com.lorlator.util;

import com.lorlator.core.ContextManager;
import com.lorlator.util.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

public class PgpFileCrypto {

	/**
	 * Set once by the static block through decodeString; the two file names are resolved against a
	 * ContextManager data directory, and providerName is handed to each Jce builder, which looks
	 * the provider up by that name.
	 */
	private static final String secretKeyFileName;
	private static final String publicKeyFileName;
	private static final String providerName;

	/**
	 * Only static members exist, so no instances are created.
	 */
	private PgpFileCrypto() {
	}

	/**
	 * Builds the secret ring path from the given context and opens it; a missing file is rethrown
	 * as a PGPException with a table message, so callers deal with one exception type. The
	 * returned stream is not closed here.
	 */
	private static InputStream openSecretKeyStream(ContextManager contextManager) throws PGPException {
		try {
			File secretKeyFile = new File(contextManager.getDataDirectory(), secretKeyFileName);
			return new FileInputStream(secretKeyFile);
		} catch (FileNotFoundException e) {
			throw new PGPException(decodeString(2605, -5342), e);
		}
	}

	/**
	 * Same as openSecretKeyStream but for the public ring file, used only by encryptFile.
	 */
	private static InputStream openPublicKeyStream(ContextManager contextManager) throws PGPException {
		try {
			File publicKeyFile = new File(contextManager.getDataDirectory(), publicKeyFileName);
			return new FileInputStream(publicKeyFile);
		} catch (FileNotFoundException e) {
			throw new PGPException(decodeString(2595, 25570), e);
		}
	}


	/**
	 * Checks existence only, against the singleton ContextManager instead of a passed-in context;
	 * the file is not parsed, so a corrupt ring still reports true.
	 */
	public static boolean hasPublicKeyFile() {
		return new File(ContextManager.getInstance().getDataDirectory(), publicKeyFileName).exists();
	}

	/**
	 * Existence check for the secret ring, resolved the same way as hasPublicKeyFile.
	 */
	public static boolean hasSecretKeyFile() {
		return new File(ContextManager.getInstance().getDataDirectory(), secretKeyFileName).exists();
	}

	/**
	 * The destination is opened before the key file is looked up, so it is created or truncated
	 * even when encryption then fails. The whole source is read into memory, and the destination's
	 * name is stored in the literal packet. Any exception is only logged; the method returns
	 * normally either way.
	 */
	public static void encryptFile(File sourceFile, File destinationFile, ContextManager contextManager) {
		try (FileOutputStream fileOutputStream = new FileOutputStream(destinationFile)) {
			InputStream publicKeyStream = openPublicKeyStream(contextManager);
			encryptData(Files.readAllBytes(sourceFile.toPath()), fileOutputStream, destinationFile.getName(), publicKeyStream);
		} catch (Exception e) {
			LoggerFactory.getLogger().logError(decodeString(2606, -22406), e);
		}
	}

	/**
	 * The output stream is nested inside the input's try, so it is closed first. Because
	 * decryptData writes plaintext only after all checks pass, a rejected message leaves the
	 * destination created but empty. Exceptions that escape decryptData are logged here and not
	 * rethrown.
	 */
	public static void decryptFile(File sourceFile, File destinationFile, ContextManager contextManager) {
		try (
				InputStream inputStream = Files.newInputStream(sourceFile.toPath())
		) {
			try (OutputStream outputStream = Files.newOutputStream(destinationFile.toPath())) {
				// The same passphrase string is applied by findPrivateKey to every candidate
				// secret key.
				decryptData(inputStream, openSecretKeyStream(contextManager), outputStream, "");
			}
		} catch (Exception e) {
			LoggerFactory.getLogger().logError(decodeString(2593, -3674), e);
		}
	}

	private static void encryptData(byte[] data, OutputStream output, String fileName, InputStream publicKeyInput) throws IOException, PGPException {
		// Building the compressed literal packet in memory first gives its exact length, which
		// open(output, length) needs for a definite-length encrypted packet; for 1000 input bytes
		// the length passed is the compressed size, not 1000.
		byte[] compressedLiteralData = compressLiteral(data, fileName);
		PGPPublicKey encryptionKey = readPublicKey(publicKeyInput);

		// The integrity packet adds the modification-detection code that decryptData later checks
		// with verify(); a fresh SecureRandom supplies the session key.
		PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(
				new JcePGPDataEncryptorBuilder(PGPEncryptedData.CAST5)
						.setWithIntegrityPacket(true)
						.setSecureRandom(new SecureRandom())
						.setProvider(providerName)
		);
		// The session key is encrypted for this one public key only, so only the holder of the
		// matching secret key can decrypt.
		encryptedDataGenerator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(encryptionKey)
				.setProvider(providerName));

		// Closing encryptedOut finishes the packet and writes the integrity trailer; errors here
		// are logged and swallowed, so encryptFile still sees success.
		try (OutputStream encryptedOut = encryptedDataGenerator.open(output, compressedLiteralData.length)) {
			encryptedOut.write(compressedLiteralData);
		} catch (Exception e) {
			LoggerFactory.getLogger().logError(decodeString(2604, -2956), e);
		}
	}

	/**
	 * Reads one encrypted message and writes its literal content to outputStream. PGPExceptions,
	 * including a failed integrity check and unexpected packet types, are logged in the catch
	 * below; IOException and runtime exceptions propagate to the caller.
	 */
	private static void decryptData(InputStream inputStream, InputStream keyIn, OutputStream outputStream, String passphrase) throws IOException {
		// The decoder stream accepts both ASCII-armored and binary input.
		try (InputStream decoded = PGPUtil.getDecoderStream(inputStream)) {
			JcaPGPObjectFactory pgpFactory = new JcaPGPObjectFactory(decoded);
			Object firstObject = pgpFactory.nextObject();
			// A marker packet may come before the encrypted-data list, hence the fallback to the
			// next object.
			PGPEncryptedDataList encryptedDataList = firstObject instanceof PGPEncryptedDataList
					? (PGPEncryptedDataList) firstObject
					: (PGPEncryptedDataList) pgpFactory.nextObject();

			Iterator<PGPEncryptedData> encryptedData = encryptedDataList.getEncryptedDataObjects();
			PGPPrivateKey privateKey = null;
			PGPPublicKeyEncryptedData publicKeyEncryptedData = null;
			PGPSecretKeyRingCollection secretKeyRingCollection = new PGPSecretKeyRingCollection(
					PGPUtil.getDecoderStream(keyIn),
					new JcaKeyFingerprintCalculator());

			// Stops at the first recipient entry whose key ID is in the secret ring;
			// publicKeyEncryptedData keeps that entry for the decryption below. Every entry is
			// cast to public-key encrypted data.
			while (privateKey == null && encryptedData.hasNext()) {
				publicKeyEncryptedData = (PGPPublicKeyEncryptedData) encryptedData.next();
				privateKey = findPrivateKey(secretKeyRingCollection, publicKeyEncryptedData.getKeyID(), passphrase.toCharArray());
			}

			// No entry matched any secret key. This exception is not a PGPException, so it escapes
			// the catch below and reaches decryptFile.
			if (privateKey == null) {
				throw new IllegalArgumentException(decodeString(2602, 1859));
			}

			InputStream clear = publicKeyEncryptedData.getDataStream(new JcePublicKeyDataDecryptorFactoryBuilder()
					.setProvider(providerName)
					.build(privateKey));

			JcaPGPObjectFactory plainFactory = new JcaPGPObjectFactory(clear);
			Object message = plainFactory.nextObject();
			// One compression layer is unwrapped. Output from encryptData always takes this
			// branch: compressed data, then the literal packet inside it.
			if (message instanceof PGPCompressedData) {
				PGPCompressedData compressedData = (PGPCompressedData) message;
				JcaPGPObjectFactory compressedFactory = new JcaPGPObjectFactory(compressedData.getDataStream());
				message = compressedFactory.nextObject();
			}

			if (message instanceof PGPLiteralData) {
				PGPLiteralData literalData = (PGPLiteralData) message;
				InputStream literalInputStream = literalData.getInputStream();
				// The whole plaintext is buffered because verify() is only meaningful after the
				// stream has been read to its end; writing to outputStream only after that check
				// keeps altered data out of the output.
				ByteArrayOutputStream literalBytes = new ByteArrayOutputStream();
				Streams.pipeAll(literalInputStream, literalBytes);

				// Messages without an integrity packet are still accepted; only the log line
				// differs.
				if (publicKeyEncryptedData.isIntegrityProtected()) {
					if (!publicKeyEncryptedData.verify()) {
						throw new PGPException(decodeString(2603, 12899));
					}
					LoggerFactory.getLogger().info(decodeString(2594, -26425));
				} else {
					LoggerFactory.getLogger().info(decodeString(2596, -3494));
				}
				literalBytes.writeTo(outputStream);
			} else if (message instanceof PGPOnePassSignatureList) {
				throw new PGPException(decodeString(2601, -7781));
			} else {
				throw new PGPException(decodeString(2616, 19999));
			}
		} catch (PGPException e) {
			LoggerFactory.getLogger().logError(e.getMessage(), e);
		}
	}

	/**
	 * Produces a ZIP-compressed literal packet in memory for encryptData to encrypt.
	 */
	private static byte[] compressLiteral(byte[] data, String fileName) {
		ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
		PGPCompressedDataGenerator compressedDataGenerator = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
		PGPLiteralDataGenerator literalDataGenerator = new PGPLiteralDataGenerator();

		// Resources close in reverse order, literalOut before compressedOut, so the literal packet
		// is complete before the compressor flushes and ends its own packet; closing them the
		// other way would cut the literal data short.
		try (OutputStream compressedOut = compressedDataGenerator.open(compressedStream);
				OutputStream literalOut = literalDataGenerator.open(
						compressedOut,
						PGPLiteralData.BINARY,
						fileName,
						data.length,
						new Date()
				)) {
			literalOut.write(data);
		} catch (IOException e) {
			// On IOException, whatever bytes were already written are still returned below,
			// possibly as an incomplete packet.
			LoggerFactory.getLogger().logError(e.getMessage(), e);
		}

		return compressedStream.toByteArray();
	}

	/**
	 * Walks rings, then keys within each ring, in collection order and returns the first key that
	 * can encrypt, so a signing-only primary key is skipped in favour of an encryption subkey.
	 */
	private static PGPPublicKey readPublicKey(InputStream input) throws IOException, PGPException {
		PGPPublicKeyRingCollection publicKeyRingCollection = new PGPPublicKeyRingCollection(
				PGPUtil.getDecoderStream(input),
				new JcaKeyFingerprintCalculator());

		Iterator<PGPPublicKeyRing> keyRings = publicKeyRingCollection.getKeyRings();
		while (keyRings.hasNext()) {
			PGPPublicKeyRing keyRing = keyRings.next();
			Iterator<PGPPublicKey> publicKeys = keyRing.getPublicKeys();
			while (publicKeys.hasNext()) {
				PGPPublicKey key = publicKeys.next();
				if (key.isEncryptionKey()) {
					return key;
				}
			}
		}

		// No usable key at all; this escapes encryptData and is logged by encryptFile.
		throw new IllegalArgumentException(decodeString(2607, 7325));
	}

	/**
	 * Looks the key ID up across every ring in the collection. Returning null means this recipient
	 * is not ours and lets decryptData try the next entry; a wrong passphrase instead makes
	 * extractPrivateKey throw a PGPException, which ends the whole decryption.
	 */
	private static PGPPrivateKey findPrivateKey(PGPSecretKeyRingCollection secretKeyRingCollection, long keyID, char[] passphrase) throws PGPException {
		PGPSecretKey secretKey = secretKeyRingCollection.getSecretKey(keyID);
		if (secretKey == null) {
			return null;
		}

		PBESecretKeyDecryptor secretKeyDecryptor =
				new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(passphrase);
		return secretKey.extractPrivateKey(secretKeyDecryptor);
	}

	// Decodes and caches an entry of the string table; the first character selects the seed
	private static String decodeString(int i, int j) {
		// Maps the caller's id to a table slot; for example 2605 ^ 2600 = 5 and 2617 ^ 2600 = 17,
		// the last of the 18 slots.
		int k = (i ^ 2600) & '\uffff';
		// Each slot is decoded once and then served from decodedStrings.
		if (decodedStrings[k] == null) {
			char[] chars = encodedStrings[k].toCharArray();
			int seed;
			// The seed comes from the low byte of the first encoded char through a fixed table;
			// 255 falls to the default. That first char is itself decoded by the loop below.
			switch (chars[0] & '\377') {
				case 0: // '\0'
					seed = 7;
					break;
	
				case 1: // '\001'
					seed = 194;
					break;
	
				case 2: // '\002'
					seed = 82;
					break;
	
				case 3: // '\003'
					seed = 252;
					break;
	
				case 4: // '\004'
					seed = 54;
					break;
	
				case 5: // '\005'
					seed = 51;
					break;
	
				case 6: // '\006'
					seed = 231;
					break;
	
				case 7: // '\007'
					seed = 181;
					break;
	
				case 8: // '\b'
					seed = 13;
					break;
	
				case 9: // '\t'
					seed = 150;
					break;
	
				case 10: // '\n'
					seed = 85;
					break;
	
				case 11: // '\013'
					seed = 5;
					break;
	
				case 12: // '\f'
					seed = 76;
					break;
	
				case 13: // '\r'
					seed = 69;
					break;
	
				case 14: // '\016'
					seed = 106;
					break;
	
				case 15: // '\017'
					seed = 81;
					break;
	
				case 16: // '\020'
					seed = 114;
					break;
	
				case 17: // '\021'
					seed = 229;
					break;
	
				case 18: // '\022'
					seed = 243;
					break;
	
				case 19: // '\023'
					seed = 135;
					break;
	
				case 20: // '\024'
					seed = 161;
					break;
	
				case 21: // '\025'
					seed = 118;
					break;
	
				case 22: // '\026'
					seed = 225;
					break;
	
				case 23: // '\027'
					seed = 188;
					break;
	
				case 24: // '\030'
					seed = 240;
					break;
	
				case 25: // '\031'
					seed = 33;
					break;
	
				case 26: // '\032'
					seed = 12;
					break;
	
				case 27: // '\033'
					seed = 235;
					break;
	
				case 28: // '\034'
					seed = 58;
					break;
	
				case 29: // '\035'
					seed = 87;
					break;
	
				case 30: // '\036'
					seed = 91;
					break;
	
				case 31: // '\037'
					seed = 94;
					break;
	
				case 32: // ' '
					seed = 70;
					break;
	
				case 33: // '!'
					seed = 98;
					break;
	
				case 34: // '"'
					seed = 63;
					break;
	
				case 35: // '#'
					seed = 184;
					break;
	
				case 36: // '$'
					seed = 131;
					break;
	
				case 37: // '%'
					seed = 192;
					break;
	
				case 38: // '&'
					seed = 209;
					break;
	
				case 39: // '\''
					seed = 8;
					break;
	
				case 40: // '('
					seed = 237;
					break;
	
				case 41: // ')'
					seed = 254;
					break;
	
				case 42: // '*'
					seed = 169;
					break;
	
				case 43: // '+'
					seed = 39;
					break;
	
				case 44: // ','
					seed = 103;
					break;
	
				case 45: // '-'
					seed = 35;
					break;
	
				case 46: // '.'
					seed = 17;
					break;
	
				case 47: // '/'
					seed = 36;
					break;
	
				case 48: // '0'
					seed = 14;
					break;
	
				case 49: // '1'
					seed = 204;
					break;
	
				case 50: // '2'
					seed = 224;
					break;
	
				case 51: // '3'
					seed = 247;
					break;
	
				case 52: // '4'
					seed = 6;
					break;
	
				case 53: // '5'
					seed = 126;
					break;
	
				case 54: // '6'
					seed = 24;
					break;
	
				case 55: // '7'
					seed = 143;
					break;
	
				case 56: // '8'
					seed = 32;
					break;
	
				case 57: // '9'
					seed = 216;
					break;
	
				case 58: // ':'
					seed = 202;
					break;
	
				case 59: // ';'
					seed = 179;
					break;
	
				case 60: // '<'
					seed = 2;
					break;
	
				case 61: // '='
					seed = 89;
					break;
	
				case 62: // '>'
					seed = 152;
					break;
	
				case 63: // '?'
					seed = 151;
					break;
	
				case 64: // '@'
					seed = 163;
					break;
	
				case 65: // 'A'
					seed = 214;
					break;
	
				case 66: // 'B'
					seed = 155;
					break;
	
				case 67: // 'C'
					seed = 193;
					break;
	
				case 68: // 'D'
					seed = 50;
					break;
	
				case 69: // 'E'
					seed = 77;
					break;
	
				case 70: // 'F'
					seed = 190;
					break;
	
				case 71: // 'G'
					seed = 168;
					break;
	
				case 72: // 'H'
					seed = 251;
					break;
	
				case 73: // 'I'
					seed = 239;
					break;
	
				case 74: // 'J'
					seed = 110;
					break;
	
				case 75: // 'K'
					seed = 154;
					break;
	
				case 76: // 'L'
					seed = 56;
					break;
	
				case 77: // 'M'
					seed = 200;
					break;
	
				case 78: // 'N'
					seed = 142;
					break;
	
				case 79: // 'O'
					seed = 230;
					break;
	
				case 80: // 'P'
					seed = 111;
					break;
	
				case 81: // 'Q'
					seed = 164;
					break;
	
				case 82: // 'R'
					seed = 25;
					break;
	
				case 83: // 'S'
					seed = 238;
					break;
	
				case 84: // 'T'
					seed = 4;
					break;
	
				case 85: // 'U'
					seed = 64;
					break;
	
				case 86: // 'V'
					seed = 234;
					break;
	
				case 87: // 'W'
					seed = 199;
					break;
	
				case 88: // 'X'
					seed = 97;
					break;
	
				case 89: // 'Y'
					seed = 146;
					break;
	
				case 90: // 'Z'
					seed = 15;
					break;
	
				case 91: // '['
					seed = 226;
					break;
	
				case 92: // '\\'
					seed = 246;
					break;
	
				case 93: // ']'
					seed = 102;
					break;
	
				case 94: // '^'
					seed = 46;
					break;
	
				case 95: // '_'
					seed = 242;
					break;
	
				case 96: // '`'
					seed = 153;
					break;
	
				case 97: // 'a'
					seed = 38;
					break;
	
				case 98: // 'b'
					seed = 16;
					break;
	
				case 99: // 'c'
					seed = 68;
					break;
	
				case 100: // 'd'
					seed = 112;
					break;
	
				case 101: // 'e'
					seed = 44;
					break;
	
				case 102: // 'f'
					seed = 227;
					break;
	
				case 103: // 'g'
					seed = 73;
					break;
	
				case 104: // 'h'
					seed = 75;
					break;
	
				case 105: // 'i'
					seed = 183;
					break;
	
				case 106: // 'j'
					seed = 158;
					break;
	
				case 107: // 'k'
					seed = 28;
					break;
	
				case 108: // 'l'
					seed = 211;
					break;
	
				case 109: // 'm'
					seed = 60;
					break;
	
				case 110: // 'n'
					seed = 129;
					break;
	
				case 111: // 'o'
					seed = 90;
					break;
	
				case 112: // 'p'
					seed = 86;
					break;
	
				case 113: // 'q'
					seed = 248;
					break;
	
				case 114: // 'r'
					seed = 220;
					break;
	
				case 115: // 's'
					seed = 173;
					break;
	
				case 116: // 't'
					seed = 120;
					break;
	
				case 117: // 'u'
					seed = 83;
					break;
	
				case 118: // 'v'
					seed = 22;
					break;
	
				case 119: // 'w'
					seed = 198;
					break;
	
				case 120: // 'x'
					seed = 255;
					break;
	
				case 121: // 'y'
					seed = 99;
					break;
	
				case 122: // 'z'
					seed = 3;
					break;
	
				case 123: // '{'
					seed = 80;
					break;
	
				case 124: // '|'
					seed = 48;
					break;
	
				case 125: // '}'
					seed = 10;
					break;
	
				case 126: // '~'
					seed = 101;
					break;
	
				case 127: // '\177'
					seed = 49;
					break;
	
				case 128: // '\200'
					seed = 233;
					break;
	
				case 129: // '\201'
					seed = 156;
					break;
	
				case 130: // '\202'
					seed = 253;
					break;
	
				case 131: // '\203'
					seed = 205;
					break;
	
				case 132: // '\204'
					seed = 191;
					break;
	
				case 133: // '\205'
					seed = 210;
					break;
	
				case 134: // '\206'
					seed = 137;
					break;
	
				case 135: // '\207'
					seed = 59;
					break;
	
				case 136: // '\210'
					seed = 207;
					break;
	
				case 137: // '\211'
					seed = 187;
					break;
	
				case 138: // '\212'
					seed = 171;
					break;
	
				case 139: // '\213'
					seed = 84;
					break;
	
				case 140: // '\214'
					seed = 1;
					break;
	
				case 141: // '\215'
					seed = 62;
					break;
	
				case 142: // '\216'
					seed = 19;
					break;
	
				case 143: // '\217'
					seed = 178;
					break;
	
				case 144: // '\220'
					seed = 61;
					break;
	
				case 145: // '\221'
					seed = 30;
					break;
	
				case 146: // '\222'
					seed = 177;
					break;
	
				case 147: // '\223'
					seed = 160;
					break;
	
				case 148: // '\224'
					seed = 105;
					break;
	
				case 149: // '\225'
					seed = 123;
					break;
	
				case 150: // '\226'
					seed = 130;
					break;
	
				case 151: // '\227'
					seed = 136;
					break;
	
				case 152: // '\230'
					seed = 219;
					break;
	
				case 153: // '\231'
					seed = 65;
					break;
	
				case 154: // '\232'
					seed = 159;
					break;
	
				case 155: // '\233'
					seed = 140;
					break;
	
				case 156: // '\234'
					seed = 53;
					break;
	
				case 157: // '\235'
					seed = 52;
					break;
	
				case 158: // '\236'
					seed = 174;
					break;
	
				case 159: // '\237'
					seed = 170;
					break;
	
				case 160: // ' '
					seed = 29;
					break;
	
				case 161: // '¡'
					seed = 196;
					break;
	
				case 162: // '¢'
					seed = 145;
					break;
	
				case 163: // '£'
					seed = 104;
					break;
	
				case 164: // '¤'
					seed = 213;
					break;
	
				case 165: // '¥'
					seed = 109;
					break;
	
				case 166: // '¦'
					seed = 221;
					break;
	
				case 167: // '§'
					seed = 95;
					break;
	
				case 168: // '¨'
					seed = 72;
					break;
	
				case 169: // '©'
					seed = 119;
					break;
	
				case 170: // 'ª'
					seed = 18;
					break;
	
				case 171: // '«'
					seed = 27;
					break;
	
				case 172: // '¬'
					seed = 134;
					break;
	
				case 173: // '­'
					seed = 149;
					break;
	
				case 174: // '®'
					seed = 127;
					break;
	
				case 175: // '¯'
					seed = 222;
					break;
	
				case 176: // '°'
					seed = 217;
					break;
	
				case 177: // '±'
					seed = 92;
					break;
	
				case 178: // '²'
					seed = 113;
					break;
	
				case 179: // '³'
					seed = 20;
					break;
	
				case 180: // '´'
					seed = 141;
					break;
	
				case 181: // 'µ'
					seed = 116;
					break;
	
				case 182: // '¶'
					seed = 148;
					break;
	
				case 183: // '·'
					seed = 78;
					break;
	
				case 184: // '¸'
					seed = 206;
					break;
	
				case 185: // '¹'
					seed = 182;
					break;
	
				case 186: // 'º'
					seed = 128;
					break;
	
				case 187: // '»'
					seed = 139;
					break;
	
				case 188: // '¼'
					seed = 0;
					break;
	
				case 189: // '½'
					seed = 11;
					break;
	
				case 190: // '¾'
					seed = 66;
					break;
	
				case 191: // '¿'
					seed = 47;
					break;
	
				case 192: // 'À'
					seed = 96;
					break;
	
				case 193: // 'Á'
					seed = 215;
					break;
	
				case 194: // 'Â'
					seed = 108;
					break;
	
				case 195: // 'Ã'
					seed = 223;
					break;
	
				case 196: // 'Ä'
					seed = 55;
					break;
	
				case 197: // 'Å'
					seed = 122;
					break;
	
				case 198: // 'Æ'
					seed = 218;
					break;
	
				case 199: // 'Ç'
					seed = 34;
					break;
	
				case 200: // 'È'
					seed = 124;
					break;
	
				case 201: // 'É'
					seed = 232;
					break;
	
				case 202: // 'Ê'
					seed = 107;
					break;
	
				case 203: // 'Ë'
					seed = 43;
					break;
	
				case 204: // 'Ì'
					seed = 88;
					break;
	
				case 205: // 'Í'
					seed = 147;
					break;
	
				case 206: // 'Î'
					seed = 180;
					break;
	
				case 207: // 'Ï'
					seed = 23;
					break;
	
				case 208: // 'Ð'
					seed = 71;
					break;
	
				case 209: // 'Ñ'
					seed = 40;
					break;
	
				case 210: // 'Ò'
					seed = 93;
					break;
	
				case 211: // 'Ó'
					seed = 115;
					break;
	
				case 212: // 'Ô'
					seed = 175;
					break;
	
				case 213: // 'Õ'
					seed = 245;
					break;
	
				case 214: // 'Ö'
					seed = 167;
					break;
	
				case 215: // '×'
					seed = 41;
					break;
	
				case 216: // 'Ø'
					seed = 125;
					break;
	
				case 217: // 'Ù'
					seed = 57;
					break;
	
				case 218: // 'Ú'
					seed = 74;
					break;
	
				case 219: // 'Û'
					seed = 67;
					break;
	
				case 220: // 'Ü'
					seed = 37;
					break;
	
				case 221: // 'Ý'
					seed = 132;
					break;
	
				case 222: // 'Þ'
					seed = 201;
					break;
	
				case 223: // 'ß'
					seed = 236;
					break;
	
				case 224: // 'à'
					seed = 138;
					break;
	
				case 225: // 'á'
					seed = 176;
					break;
	
				case 226: // 'â'
					seed = 79;
					break;
	
				case 227: // 'ã'
					seed = 21;
					break;
	
				case 228: // 'ä'
					seed = 26;
					break;
	
				case 229: // 'å'
					seed = 228;
					break;
	
				case 230: // 'æ'
					seed = 195;
					break;
	
				case 231: // 'ç'
					seed = 144;
					break;
	
				case 232: // 'è'
					seed = 244;
					break;
	
				case 233: // 'é'
					seed = 133;
					break;
	
				case 234: // 'ê'
					seed = 197;
					break;
	
				case 235: // 'ë'
					seed = 100;
					break;
	
				case 236: // 'ì'
					seed = 172;
					break;
	
				case 237: // 'í'
					seed = 45;
					break;
	
				case 238: // 'î'
					seed = 165;
					break;
	
				case 239: // 'ï'
					seed = 157;
					break;
	
				case 240: // 'ð'
					seed = 121;
					break;
	
				case 241: // 'ñ'
					seed = 42;
					break;
	
				case 242: // 'ò'
					seed = 212;
					break;
	
				case 243: // 'ó'
					seed = 186;
					break;
	
				case 244: // 'ô'
					seed = 208;
					break;
	
				case 245: // 'õ'
					seed = 162;
					break;
	
				case 246: // 'ö'
					seed = 9;
					break;
	
				case 247: // '÷'
					seed = 250;
					break;
	
				case 248: // 'ø'
					seed = 249;
					break;
	
				case 249: // 'ù'
					seed = 203;
					break;
	
				case 250: // 'ú'
					seed = 117;
					break;
	
				case 251: // 'û'
					seed = 166;
					break;
	
				case 252: // 'ü'
					seed = 185;
					break;
	
				case 253: // 'ý'
					seed = 31;
					break;
	
				case 254: // 'þ'
					seed = 189;
					break;
	
				default:
					seed = 241;
					break;
			}
			// Two independent byte keys are taken from j: the even key from its low byte, the odd
			// key from its second byte, each minus the seed and wrapped into 0 to 255. For example
			// a low byte of 10 with seed 82 gives 10 - 82 = -72, plus 256 = 184.
			int base = seed;
			int evenKey = (j & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 0x100;
			}
			int oddKey = ((j & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 0x100;
			}
			// Even and odd positions use separate keys. After each char its key is rotated right
			// by 3 bits within one byte (1 becomes 32) and XORed with the decoded char's low byte,
			// so every key depends on all earlier decoded chars of its parity and decoding has to
			// run front to back.
			for (int index = 0; index < chars.length; index++) {
				if (index % 2 == 0) {
					chars[index] = (char) (chars[index] ^ evenKey);
					evenKey = ((evenKey >>> 3) | (evenKey << 5)) & 0xff;
					evenKey ^= (int) chars[index] & 0xff;
				} else {
					chars[index] = (char) (chars[index] ^ oddKey);
					oddKey = ((oddKey >>> 3) | (oddKey << 5)) & 0xff;
					oddKey ^= (int) chars[index] & 0xff;
				}
			}

			// Interned so repeated lookups share one String instance.
			decodedStrings[k] = new String(chars).intern();
		}
		return decodedStrings[k];
	}

	/**
	 * Filled only by the static block; decodeString indexes it by the slot computed from its first
	 * argument.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache parallel to encodedStrings, with the same 18 slots, filled lazily by decodeString.
	 */
	private static final String[] decodedStrings;

	// Unpacks the string table from two packed parts, each a run of length-prefixed chunks
	static {
		// Capacity matches decodedStrings and the largest slot, 17.
		String[] strings = new String[18];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0017';
		// Starts at -1 because each pass increments position first; that same increment later
		// skips over the length char just read.
		int position = -1;
		int key = 92;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chunk = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles with period 7 over the chunk position and is XORed with the
				// part's key; the result is still in encoded form, which decodeString turns into
				// text.
				switch (index % 7) {
					case 0:
						mask = 68;
						break;
					case 1:
						mask = 164;
						break;
					case 2:
						mask = 243;
						break;
					case 3:
						mask = 103;
						break;
					case 4:
						mask = 128;
						break;
					case 5:
						mask = 142;
						break;
					default:
						mask = 115;
						break;
				}
				chunk[index] = (char) (chunk[index] ^ (key ^ mask));
				index++;
			} while (index < chunk.length);
			strings[count++] = new String(chunk).intern();
			// More data in this part means the char at position is the next chunk's length.
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// The second part has been consumed, so the table is complete.
			if (lastPart) {
				break;
			}
			// Switches to the second part with its own starting length ('6' is 54) and key;
			// lastPart makes the next exhaustion end the loop.
			packed = "";
			packedLength = packed.length();
			chunkLength = '6';
			position = -1;
			key = 37;
			lastPart = true;
		}
		// Both arrays must be assigned before the three decodeString calls below, since
		// decodeString reads both; moving those calls above this line would hit null arrays during
		// class initialization.
		encodedStrings = strings;
		decodedStrings = new String[18];
		publicKeyFileName = decodeString(2599, -1484);
		providerName = decodeString(2598, 13641);
		secretKeyFileName = decodeString(2617, -18660);
	}
}
