/*
 * Encrypts and decrypts whole files with OpenPGP through the Bouncy Castle library, using key
 * files in the configuration directory that a ContextManager supplies. On encryption the file's
 * bytes are wrapped in a literal-data packet, ZIP-compressed in memory, then encrypted for the
 * first encryption-capable public key found. Decryption finds the secret key matching one of the
 * message's recipient key IDs, unwraps optional compression and checks the integrity packet before
 * writing anything out. Messages, file names and the provider name come from a string table that
 * the static initializer fills before any method can run and that decodeString expands lazily. The
 * public entry points log failures rather than throwing them.
 */
package com.lorlator.util;

import com.lorlator.core.ContextManager;
import com.lorlator.util.LoggerRegistry.LogManager;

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

import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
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
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

public class PgpFileCrypto {

   /**
    * No instances are needed: every member is static and all shared state lives in the static
    * fields below.
    */
   private PgpFileCrypto() {

   }
        // For decryption - secret key file
        private static final String secretKeyFileName;


        private static final String reservedText;


        // Security provider name
        private static final String providerName;

        /**
         * Raw table entries, one per part of the packed data, stored in the order the static
         * initializer produces them; decodeString applies a second transform before an entry is
         * usable.
         */
        private static final String[] encodedStrings;

        /**
         * Cache parallel to encodedStrings: a slot stays null until decodeString first expands it,
         * and the same interned String is returned on every later call.
         */
        private static final String[] decodedStrings;

    // Builds the encoded string table and initializes the constants above
    static {
        // The table holds exactly 18 entries, so every id given to decodeString must map to an
        // index from 0 to 17; for example 8263 ^ 0x2056 gives 17.
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The packed data is length-prefixed: the first part's length is fixed here at 26, and
        // every later part is preceded by one char holding its length.
        char partLength = '\u001a';
        // Starts at -1 because each pass increments before slicing, so the first part begins at 0
        // and each later part begins just past its length char.
        int offset = -1;
        outer:
        while (true) {
            // The first segment is transformed with key 254, and stage -1 routes its parts to the
            // default branch below.
            int key = 254;
            offset++;
            String part = data.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int position = 0;
                do {
                    int mask;
                    // The mask repeats with a period of 7 over positions, so position 9 uses the
                    // same mask as position 2, namely 138.
                    switch (position % 7) {
                        case 0: mask = 16; break;
                        case 1: mask = 134; break;
                        case 2: mask = 138; break;
                        case 3: mask = 184; break;
                        case 4: mask = 171; break;
                        case 5: mask = 57; break;
                        default: mask = 140; break;
                    }
                    // Each char is XORed with key ^ mask; with key 254 at position 0 this is 254 ^
                    // 16 = 238. Applying the same XOR a second time restores the char.
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                    position++;
                } while (position < chars.length);
                // Interning lets equal entries share one String instance.
                String value = new String(chars).intern();
                // Stage -1 handles the first segment and stage 0 the second; only the stage 0
                // branch leaves the outer loop and assigns the constants.
                switch (stage) {
                    case 0:
                        // While the second segment has data left, the next char becomes the
                        // following part's length and the inner loop slices again with key 159.
                        decoded[count++] = value;
                        if ((offset += partLength) < dataLength) {
                            partLength = data.charAt(offset);
                            break;
                        }
                        // Both arrays must be assigned before the three decodeString calls below,
                        // because decodeString reads them. The final fields are assigned only on
                        // this path, which is the sole exit from the outer loop.
                        encodedStrings = decoded;
                        decodedStrings = new String[18];
                        // Ids map to table slots by XOR with 0x2056: 8281 gives slot 15, 8287
                        // gives 9 and 8275 gives 5.
                        reservedText = decodeString(8281, 7960);
                        providerName = decodeString(8287, 6953);
                        secretKeyFileName = decodeString(8275, 24652);
                        break outer;
                    default:
                        decoded[count++] = value;
                        // While parts remain in the first segment, continue outer re-enters with
                        // key 254 and the length just read.
                        if ((offset += partLength) < dataLength) {
                            partLength = data.charAt(offset);
                            continue outer;
                        }
                        // The first segment is finished, so the state is reset for the second:
                        // offset back to -1 and a fixed first length of 63 ('?'), mirroring the
                        // setup before the outer loop.
                        data = "";
                        dataLength = data.length();
                        partLength = '?';
                        offset = -1;
                        break;
                }
                // From here on the inner loop runs with key 159 and stage 0, so every later part
                // goes through the case 0 branch.
                key = 159;
                offset++;
                part = data.substring(offset, offset + partLength);
                stage = 0;
            }
        }
    }

   /**
    * Open secret key file stream safely.
    */
   private static InputStream openSecretKeyStream(ContextManager context)
           throws PGPException {
       // Resolves the secret key file name against the configuration directory. A missing file
       // becomes a PGPException carrying a table message and the original cause, and ownership of
       // the returned stream passes to the caller.
       try {
           return new FileInputStream(new File(context.getConfigDirectory(), secretKeyFileName));
       } catch (FileNotFoundException e) {
           throw new PGPException(decodeString(8286, 17717), e);
       }
   }

   /**
    * Open public key file stream safely.
    */
   private static InputStream openPublicKeyStream(ContextManager context)
           throws PGPException {
       try {
           // Same pattern as openSecretKeyStream, but the public key file name comes from table
           // slot 17 (id 8263), decoded on the first call and cached afterwards.
           return new FileInputStream(new File(context.getConfigDirectory(), decodeString(8263, -30482)));
       } catch (FileNotFoundException e) {
           throw new PGPException(decodeString(8284, -5127), e);
       }
   }

    /**
     * Check if the public key file exists in configuration directory.
     * @return true if the public key file exists, false otherwise
     */
    public static boolean hasPublicKeyFile() {
        // Uses the singleton ContextManager rather than a passed-in one, so it reflects
        // encryptFile only when callers pass that same instance. The name matches the one
        // openPublicKeyStream opens, and exists() is also true for a directory of that name.
        File file = new File(ContextManager.getInstance().getConfigDirectory(), decodeString(8263, -30482));
        return file.exists();
    }

    /**
     * Check if the secret key file exists in configuration directory.
     * @return true if the secret key file exists, false otherwise
     */
    public static boolean hasSecretKeyFile() {
        // Checks the same path openSecretKeyStream opens, again through the singleton
        // ContextManager.
        File file = new File(ContextManager.getInstance().getConfigDirectory(), secretKeyFileName);
        return file.exists();
    }

    /**
     * Encrypt a file.
     *
     * @param inputFile  the file to be encrypted
     * @param outputFile the encrypted file to be stored
     * @param context    context manager to use for encryption key
     */
    public static void encryptFile(File inputFile, File outputFile, ContextManager context) {
        // Opening the output first creates or truncates outputFile, so a later failure, such as a
        // missing key file or unreadable input, leaves it empty or partial. The whole input is
        // read into memory because the encrypted packet is written with a known length.
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
           InputStream publicKeyStream = openPublicKeyStream(context);
           // The literal packet is named after the output file, not the input file. Errors of any
           // type are logged under a table message and not rethrown, so a caller cannot tell
           // success from failure by the return.
           encryptToStream(Files.readAllBytes(inputFile.toPath()), out, outputFile.getName(), publicKeyStream);
        } catch (Exception exception) {
            LogManager.getLogger().logException(decodeString(8285, 27925), exception);
        }
    }

    /**
     * Decrypt a file.
     *
     * @param inputFile  the file to be decrypted
     * @param outputFile the decrypted file to be stored
     * @param context    context manager to use for decryption key
     */
    public static void decryptFile(File inputFile, File outputFile, ContextManager context) {
        // Both streams are closed in reverse order when the block ends; as in encryptFile,
        // outputFile is created before decryption starts.
        try (InputStream in = Files.newInputStream(inputFile.toPath());
             OutputStream out = Files.newOutputStream(outputFile.toPath())) {
            // The empty password means the secret key must be unprotected or protected by an empty
            // passphrase. Otherwise findPrivateKey throws, and decryptToStream logs the failure.
            decryptToStream(in, openSecretKeyStream(context), out, "");
        } catch (Exception exception) {
            // Reached for IOException, for IllegalArgumentException when no key matches, for
            // ClassCastException on unexpected packets and for any other non-PGP exception;
            // PGPException itself is logged inside decryptToStream instead.
            LogManager.getLogger().logException(decodeString(8276, 30216), exception);
        }
    }

   /**
    * Encrypt input data and write to output stream.
    *
    * @param content the content to be encrypted
    * @param out     the output stream
    * @param encFileName the name to be used for the literal data packet
    */
   private static void encryptToStream(byte[] content, OutputStream out, String encFileName, InputStream publicKeyStream) throws IOException, PGPException {
       // Compression runs first so that clearData.length is known before open(), which needs that
       // length to write a definite-length encrypted packet.
       byte[] clearData = compressLiteralData(content, encFileName);

       // Only the first encryption-capable key is used; any other keys in the file are ignored.
       PGPPublicKey publicKey = readPublicKey(publicKeyStream);

       // Create encryption data generator
       PGPEncryptedDataGenerator encryptedDataGen = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.CAST5).setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()).setProvider(providerName));

       // Add public key for encryption
       encryptedDataGen.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(publicKey).setProvider(providerName));

       // Closing encryptedOut finishes the encrypted packet, including the integrity packet, but
       // leaves out open for the caller to close. A failure in this block is logged and swallowed,
       // while failures before it propagate to encryptFile.
       try (OutputStream encryptedOut = encryptedDataGen.open(out, clearData.length)) {
           encryptedOut.write(clearData);
       } catch (Exception exception) {
           LogManager.getLogger().logException(decodeString(8274, -23426), exception);
       }
   }

   /**
    * Decrypt the input stream and write to output stream.
    *
    * @throws IOException if reading or writing fails
    * @param in the input stream to decrypt
    * @param secretKeyStream the secret key input stream
    * @param out the output stream to write decrypted data to
    * @param password the password for the private key (empty string for no password)
    */
   private static void decryptToStream(InputStream in, InputStream secretKeyStream, OutputStream out, String password) throws IOException {
       // getDecoderStream accepts both ASCII-armored and binary input, so either encoding of the
       // message works.
       try (InputStream decoderInputStream = PGPUtil.getDecoderStream(in)) {
           JcaPGPObjectFactory pgpObjectFactory = new JcaPGPObjectFactory(decoderInputStream);

           // The first object may not be the encrypted data list
           Object pgpObject = pgpObjectFactory.nextObject();

           // When the first object is not the list, the second is cast without a check, and any
           // other type there throws a ClassCastException that this method does not catch.
           PGPEncryptedDataList pgpEncryptedDataList;
           if (pgpObject instanceof PGPEncryptedDataList) {
               pgpEncryptedDataList = (PGPEncryptedDataList) pgpObject;
           } else {
               // Try the next object
               pgpEncryptedDataList = (PGPEncryptedDataList) pgpObjectFactory.nextObject();
           }

           Iterator<?> encryptedDataObjects = pgpEncryptedDataList.getEncryptedDataObjects();
           PGPPrivateKey secretKey = null;
           PGPPublicKeyEncryptedData pgpEncryptedDataFile = null;
           // The whole secret key file, armored or binary, is parsed once before the recipients
           // are scanned.
           PGPSecretKeyRingCollection pgpSecretKeyRingCollection = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(secretKeyStream), new JcaKeyFingerprintCalculator());
           // Walks the recipients in order and stops at the first whose key ID exists in the
           // secret key file; findPrivateKey returns null for unknown IDs, so the loop moves on. A
           // recipient entry that is not public-key based fails the cast.
           while (secretKey == null && encryptedDataObjects.hasNext()) {
               pgpEncryptedDataFile = (PGPPublicKeyEncryptedData) encryptedDataObjects.next();
               secretKey = findPrivateKey(pgpSecretKeyRingCollection, pgpEncryptedDataFile.getKeyID(), password.toCharArray());
           }

           // Null here means no recipient matched, including an empty list. Past this check
           // pgpEncryptedDataFile is always the entry whose key was found.
           if (secretKey == null) {
               throw new IllegalArgumentException(decodeString(8272, 11655));
           }

           // The decryptor is built with providerName for the recipient entry that produced
           // secretKey.
           InputStream decryptedInputStream = pgpEncryptedDataFile.getDataStream(new JcePublicKeyDataDecryptorFactoryBuilder().setProvider(providerName).build(secretKey));
           JcaPGPObjectFactory plainFactory = new JcaPGPObjectFactory(decryptedInputStream);
           Object message = plainFactory.nextObject();

           // Handle compressed data if present
           if (message instanceof PGPCompressedData) {
               // One level of compression is removed, matching the single compressed packet that
               // compressLiteralData produces.
               PGPCompressedData compressedData = (PGPCompressedData) message;
               JcaPGPObjectFactory pgpFact = new JcaPGPObjectFactory(compressedData.getDataStream());
               message = pgpFact.nextObject();
           }

           if (message instanceof PGPLiteralData) {
               PGPLiteralData literalData = (PGPLiteralData) message;
               InputStream literalDataInputStream = literalData.getInputStream();
               // The plaintext is buffered in memory and written to out only after the integrity
               // check, so a message that fails verify() writes nothing. verify() needs the data
               // stream read to its end, which pipeAll ensures.
               ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
               Streams.pipeAll(literalDataInputStream, plainOut);
               // Messages without an integrity packet are still accepted; they only produce a
               // different log message.
               if (pgpEncryptedDataFile.isIntegrityProtected()) {
                   if (!pgpEncryptedDataFile.verify()) {
                       throw new PGPException(decodeString(8279, 16422));
                   }
                   LogManager.getLogger().info(decodeString(8280, -24557));
               } else {
                   LogManager.getLogger().info(decodeString(8278, 460));
               }
               plainOut.writeTo(out);
           } else if (message instanceof PGPOnePassSignatureList) {
               throw new PGPException(decodeString(8262, -20193));
           } else {
               throw new PGPException(decodeString(8283, 29823));
           }
       } catch (PGPException exception) {
           // Only PGPException is swallowed here, logged with its own message; IOException and
           // runtime exceptions go up to the caller.
           LogManager.getLogger().logException(exception.getMessage(), exception);
       }
   }

   /**
    * Compress the input data using ZIP compression and wrap it in a literal data packet.
    *
    * @param content data to be compressed
    * @param encFileName the name of the original file for the literal data packet
    * @return the compressed data
    */
   private static byte[] compressLiteralData(byte[] content, String encFileName) {
       // The streams nest as literal inside compressed inside bytesOut. The inner try closes
       // literalOut before compressedOut, so each packet is finished before the one that wraps it.
       ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
       PGPCompressedDataGenerator compressedDataGen = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
       PGPLiteralDataGenerator literalDataGen = new PGPLiteralDataGenerator();

       try (OutputStream compressedOut = compressedDataGen.open(bytesOut)) {
           // The packet is declared binary, with content.length as its length, the current time as
           // its modification date and encFileName as its file name.
           try (OutputStream literalOut = literalDataGen.open(compressedOut, PGPLiteralData.BINARY, encFileName, content.length, new Date())) {
               literalOut.write(content);
           }
       } catch (IOException e) {
           // On failure the bytes gathered so far are still returned, so encryptToStream goes on
           // encrypting them.
           LogManager.getLogger().logException(e.getMessage(), e);
       }

       return bytesOut.toByteArray();
   }

   /**
    * Read a public key from the given input stream.
    */
   private static PGPPublicKey readPublicKey(InputStream keyStream) throws IOException, PGPException {
       // Accepts armored or binary key files. Rings and keys are scanned in file order, and the
       // first key that can encrypt is returned, which may be a subkey rather than the master key.
       PGPPublicKeyRingCollection pubRingCollection = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(keyStream), new JcaKeyFingerprintCalculator());

       Iterator<PGPPublicKeyRing> keyRingIter = pubRingCollection.getKeyRings();
       while (keyRingIter.hasNext()) {
           PGPPublicKeyRing keyRing = keyRingIter.next();
           Iterator<PGPPublicKey> keyIter = keyRing.getPublicKeys();
           while (keyIter.hasNext()) {
               PGPPublicKey key = keyIter.next();
               if (key.isEncryptionKey()) {
                   return key;
               }
           }
       }
       // Raised when no key in any ring can encrypt, including when the file holds no rings.
       throw new IllegalArgumentException(decodeString(8282, -13307));
   }

   /**
    * Find the private key in the key ring collection using the key ID.
    */
   private static PGPPrivateKey findPrivateKey(PGPSecretKeyRingCollection pgpSec, long keyID, char[] pass) throws PGPException {
       // The lookup searches every ring for the key ID, so a subkey matches as well as a master
       // key.
       PGPSecretKey pgpSecKey = pgpSec.getSecretKey(keyID);

       // Null tells the loop in decryptToStream that this recipient is not held locally, so it
       // tries the next one.
       if (pgpSecKey == null) return null;

       // A wrong passphrase makes extractPrivateKey throw PGPException rather than return null,
       // which ends the recipient search and the whole decryption.
       return pgpSecKey.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(pass));
   }

    // Decodes an entry of the string table and caches the result
    private static String decodeString(int id, int seed) {
        // Maps an id to a table slot by XOR with 0x2056, keeping 16 bits: 8272 gives 6, 8262 gives
        // 16 and 8263 gives 17.
        int index = (id ^ 0x2056) & 0xffff;
        // The decoding below runs once per slot; later calls return the cached String.
        if (decodedStrings[index] == null) {
            // The shift is read from chars[0] before the loop below overwrites that char.
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            // The low byte of the first encoded char selects a shift from a fixed 256-entry table;
            // the default case covers 255.
            switch (chars[0] & 0xff) {
                case 0: shift = 112; break;
                case 1: shift = 111; break;
                case 2: shift = 42; break;
                case 3: shift = 150; break;
                case 4: shift = 245; break;
                case 5: shift = 89; break;
                case 6: shift = 90; break;
                case 7: shift = 54; break;
                case 8: shift = 4; break;
                case 9: shift = 142; break;
                case 10: shift = 86; break;
                case 11: shift = 196; break;
                case 12: shift = 205; break;
                case 13: shift = 162; break;
                case 14: shift = 136; break;
                case 15: shift = 74; break;
                case 16: shift = 130; break;
                case 17: shift = 193; break;
                case 18: shift = 187; break;
                case 19: shift = 73; break;
                case 20: shift = 252; break;
                case 21: shift = 219; break;
                case 22: shift = 164; break;
                case 23: shift = 34; break;
                case 24: shift = 207; break;
                case 25: shift = 232; break;
                case 26: shift = 13; break;
                case 27: shift = 147; break;
                case 28: shift = 105; break;
                case 29: shift = 204; break;
                case 30: shift = 249; break;
                case 31: shift = 82; break;
                case 32: shift = 192; break;
                case 33: shift = 56; break;
                case 34: shift = 63; break;
                case 35: shift = 206; break;
                case 36: shift = 181; break;
                case 37: shift = 78; break;
                case 38: shift = 212; break;
                case 39: shift = 122; break;
                case 40: shift = 167; break;
                case 41: shift = 7; break;
                case 42: shift = 118; break;
                case 43: shift = 179; break;
                case 44: shift = 29; break;
                case 45: shift = 40; break;
                case 46: shift = 135; break;
                case 47: shift = 152; break;
                case 48: shift = 174; break;
                case 49: shift = 131; break;
                case 50: shift = 106; break;
                case 51: shift = 104; break;
                case 52: shift = 20; break;
                case 53: shift = 0; break;
                case 54: shift = 195; break;
                case 55: shift = 107; break;
                case 56: shift = 244; break;
                case 57: shift = 58; break;
                case 58: shift = 180; break;
                case 59: shift = 139; break;
                case 60: shift = 237; break;
                case 61: shift = 116; break;
                case 62: shift = 199; break;
                case 63: shift = 178; break;
                case 64: shift = 127; break;
                case 65: shift = 228; break;
                case 66: shift = 46; break;
                case 67: shift = 48; break;
                case 68: shift = 69; break;
                case 69: shift = 211; break;
                case 70: shift = 183; break;
                case 71: shift = 197; break;
                case 72: shift = 68; break;
                case 73: shift = 117; break;
                case 74: shift = 231; break;
                case 75: shift = 201; break;
                case 76: shift = 186; break;
                case 77: shift = 115; break;
                case 78: shift = 250; break;
                case 79: shift = 83; break;
                case 80: shift = 80; break;
                case 81: shift = 149; break;
                case 82: shift = 133; break;
                case 83: shift = 59; break;
                case 84: shift = 248; break;
                case 85: shift = 214; break;
                case 86: shift = 177; break;
                case 87: shift = 31; break;
                case 88: shift = 221; break;
                case 89: shift = 33; break;
                case 90: shift = 158; break;
                case 91: shift = 38; break;
                case 92: shift = 154; break;
                case 93: shift = 70; break;
                case 94: shift = 15; break;
                case 95: shift = 22; break;
                case 96: shift = 185; break;
                case 97: shift = 43; break;
                case 98: shift = 146; break;
                case 99: shift = 141; break;
                case 100: shift = 224; break;
                case 101: shift = 194; break;
                case 102: shift = 157; break;
                case 103: shift = 10; break;
                case 104: shift = 225; break;
                case 105: shift = 218; break;
                case 106: shift = 134; break;
                case 107: shift = 44; break;
                case 108: shift = 138; break;
                case 109: shift = 47; break;
                case 110: shift = 209; break;
                case 111: shift = 234; break;
                case 112: shift = 230; break;
                case 113: shift = 128; break;
                case 114: shift = 161; break;
                case 115: shift = 114; break;
                case 116: shift = 143; break;
                case 117: shift = 182; break;
                case 118: shift = 233; break;
                case 119: shift = 64; break;
                case 120: shift = 12; break;
                case 121: shift = 247; break;
                case 122: shift = 75; break;
                case 123: shift = 35; break;
                case 124: shift = 166; break;
                case 125: shift = 156; break;
                case 126: shift = 126; break;
                case 127: shift = 203; break;
                case 128: shift = 215; break;
                case 129: shift = 242; break;
                case 130: shift = 94; break;
                case 131: shift = 153; break;
                case 132: shift = 253; break;
                case 133: shift = 18; break;
                case 134: shift = 171; break;
                case 135: shift = 57; break;
                case 136: shift = 121; break;
                case 137: shift = 79; break;
                case 138: shift = 88; break;
                case 139: shift = 101; break;
                case 140: shift = 55; break;
                case 141: shift = 172; break;
                case 142: shift = 103; break;
                case 143: shift = 98; break;
                case 144: shift = 41; break;
                case 145: shift = 26; break;
                case 146: shift = 52; break;
                case 147: shift = 220; break;
                case 148: shift = 66; break;
                case 149: shift = 30; break;
                case 150: shift = 87; break;
                case 151: shift = 223; break;
                case 152: shift = 188; break;
                case 153: shift = 49; break;
                case 154: shift = 8; break;
                case 155: shift = 21; break;
                case 156: shift = 240; break;
                case 157: shift = 241; break;
                case 158: shift = 170; break;
                case 159: shift = 39; break;
                case 160: shift = 145; break;
                case 161: shift = 36; break;
                case 162: shift = 91; break;
                case 163: shift = 254; break;
                case 164: shift = 93; break;
                case 165: shift = 113; break;
                case 166: shift = 238; break;
                case 167: shift = 151; break;
                case 168: shift = 173; break;
                case 169: shift = 65; break;
                case 170: shift = 124; break;
                case 171: shift = 168; break;
                case 172: shift = 6; break;
                case 173: shift = 45; break;
                case 174: shift = 77; break;
                case 175: shift = 17; break;
                case 176: shift = 84; break;
                case 177: shift = 123; break;
                case 178: shift = 28; break;
                case 179: shift = 95; break;
                case 180: shift = 37; break;
                case 181: shift = 243; break;
                case 182: shift = 176; break;
                case 183: shift = 236; break;
                case 184: shift = 60; break;
                case 185: shift = 102; break;
                case 186: shift = 5; break;
                case 187: shift = 239; break;
                case 188: shift = 27; break;
                case 189: shift = 67; break;
                case 190: shift = 227; break;
                case 191: shift = 216; break;
                case 192: shift = 16; break;
                case 193: shift = 198; break;
                case 194: shift = 50; break;
                case 195: shift = 96; break;
                case 196: shift = 191; break;
                case 197: shift = 92; break;
                case 198: shift = 76; break;
                case 199: shift = 229; break;
                case 200: shift = 108; break;
                case 201: shift = 85; break;
                case 202: shift = 144; break;
                case 203: shift = 155; break;
                case 204: shift = 129; break;
                case 205: shift = 189; break;
                case 206: shift = 72; break;
                case 207: shift = 148; break;
                case 208: shift = 32; break;
                case 209: shift = 163; break;
                case 210: shift = 9; break;
                case 211: shift = 81; break;
                case 212: shift = 160; break;
                case 213: shift = 222; break;
                case 214: shift = 226; break;
                case 215: shift = 119; break;
                case 216: shift = 202; break;
                case 217: shift = 25; break;
                case 218: shift = 2; break;
                case 219: shift = 110; break;
                case 220: shift = 190; break;
                case 221: shift = 3; break;
                case 222: shift = 109; break;
                case 223: shift = 11; break;
                case 224: shift = 169; break;
                case 225: shift = 137; break;
                case 226: shift = 165; break;
                case 227: shift = 51; break;
                case 228: shift = 53; break;
                case 229: shift = 1; break;
                case 230: shift = 61; break;
                case 231: shift = 19; break;
                case 232: shift = 125; break;
                case 233: shift = 208; break;
                case 234: shift = 217; break;
                case 235: shift = 97; break;
                case 236: shift = 246; break;
                case 237: shift = 184; break;
                case 238: shift = 23; break;
                case 239: shift = 213; break;
                case 240: shift = 99; break;
                case 241: shift = 210; break;
                case 242: shift = 71; break;
                case 243: shift = 62; break;
                case 244: shift = 159; break;
                case 245: shift = 255; break;
                case 246: shift = 140; break;
                case 247: shift = 175; break;
                case 248: shift = 200; break;
                case 249: shift = 120; break;
                case 250: shift = 100; break;
                case 251: shift = 132; break;
                case 252: shift = 14; break;
                case 253: shift = 251; break;
                case 254: shift = 24; break;
                default: shift = 235; break;
            }
            // The seed's low byte keys even positions and its second byte keys odd positions, each
            // reduced by the shift modulo 256. For seed -30482, seed & 0xffff is 35054 (0x88EE),
            // so the even base is 238 and the odd base is 136 before the shift is subtracted.
            int evenKey = (seed & 0xff) - shift;
            // Wraps the difference back into 0 to 255; for example a low byte of 24 with a shift
            // of 30 gives -6, corrected to 250.
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions run two independent key chains.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // After each char is decoded, its key is rotated right by 3 within 8 bits and
                    // mixed with that decoded char, so every char depends on all earlier chars of
                    // the same parity and an entry can only be decoded from its start. For
                    // example, key 1 rotates to 32 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and stored so that later calls and the string constants share one instance.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
