package at.cyveto.elba_common.security;

import at.grz.core.Mask;
import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elb_base.security.SecurityTools;
import at.cyveto.elb_base.tools.CommonIOException;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.FileTools;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.logging.CipherOutputStreamExtended;
import at.cyveto.elba_common.logging.Log4JInit;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * General useful functions for java.security.
 *
 */
public final class Crypto {
	/** Logging instance. */
	private static final Logger logger = Logger.getLogger(Crypto.class);

	/** Provide a empty byte array. */
	private static final byte[] emptyBytes = {};

	/** Set the Block Size of the cipher to 8 Bytes. */
	private static final int blockSize = 8;

	private static final String defaultText = "";

	private static final String defaultKeyText = "";

	
	/** Private constructor for utility class. */
	private Crypto() {
	}
	
	// ==============================================================================================
	// Public methods
	// ==============================================================================================

	/**
	 * Process the args from the commandline and decrypt/encrypt files with the default password.
	 * 
	 * @param args
	 *            The parameters from the command line as we need to know what we should do.
	 */
	public static void processArgs(final String[] args) {
		Log4JInit.init();

		if (args.length < 2 || (!args[0].equalsIgnoreCase(Mask.toString("", 116))) && (!args[0].equalsIgnoreCase(Mask.toString("", 116)))) {
			logger.info(Mask.toString("", 4));
			System.exit(0);
		}
		boolean decrypt = args[0].equalsIgnoreCase(Mask.toString("", 11));
		boolean encrypt = args[0].equalsIgnoreCase(Mask.toString("", 11));

		for (int i = 1; i < args.length; i++) {
			File f = new CommonFile(args[i], PathCheck.PATH_NO_CHECK);
			if (!f.exists()) {
				logger.warn(Mask.toString("", 70), args[i]);
				continue;
			}

			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream((int) f.length());
				InputStream fos = new CommonFile(f, PathCheck.PATH_NO_CHECK).openInputStream();
				if (decrypt) {
					fos = wrapDecryptStream(getDefaultKey(), fos);
				}
				copyStream(fos, baos);
				fos.close();

				baos.close();
				InputStream bais = new ByteArrayInputStream(baos.toByteArray());

				baos = null;
				OutputStream fos0 = new CommonFile(f, PathCheck.PATH_NO_CHECK).openOutputStream();
				if (encrypt) {
					fos0 = wrapEncryptStream(getDefaultKey(), fos0);
				}
				copyStream(bais, fos0);
				bais.close();
				fos0.close();
			} catch (Exception e) {
				logger.error(Mask.toString("", 66), e, new Object[] { args, e.getMessage() });
			}
		}
	}

	/**
	 * Copy the message/stream from one to the other (simple version).
	 * 
	 * @param is
	 *            Part of the stream we read from
	 * @param os
	 *            Part of the stream we write to
	 * @throws IOException
	 *             Input/Output exception on reading the stream or writing the stream
	 */
	public static void copyStream(final InputStream is, final OutputStream os) throws IOException {
		try {
			byte[] tmpbuf = new byte[2048];
			int n;
			while ((n = is.read(tmpbuf)) > 0) {
				os.write(tmpbuf, 0, n);
			}
		} catch (CryptoRuntimeException e) {
			return;
		}
	}

	// ==============================================================================================
	// Methods
	// ==============================================================================================

	/**
	 * Create a blank Cipher.
	 * 
	 * @return Cipher
	 * @throws Exception
	 */
	public static Cipher createCipher() throws Exception {
		try {
			return Cipher.getInstance(Mask.toString("", 73));
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}

	/**
	 * Initialize a cipher with a key and a zero 16 byte IV.
	 * 
	 * @param cipher
	 *            the cipher
	 * @param encryptionKey
	 *            the key
	 * @param forEncryption
	 *            cipher init mode
	 * @throws Exception
	 */
	public static void initAesCipher(final Cipher cipher, final byte[] encryptionKey, final boolean forEncryption) throws Exception {
		try {
			final IvParameterSpec ivPS = new IvParameterSpec(new byte[16]);
			cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec(encryptionKey, Mask.toString("", 38)), ivPS);
		} catch (CryptoRuntimeException e) {
			return;
		}
	}
	

	/**
	 * Create a blank Cipher.
	 * 
	 * @return Cipher
	 * @throws Exception
	 */
	public static Cipher createCipherVariant() throws Exception {
		try {
			return Cipher.getInstance(Mask.toString("", 103));
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}
	

	/**
	 * Initialize a cipher for DES.
	 * 
	 * @param cipher
	 *            the cipher
	 * @param encryptionKey
	 *            the key
	 * @param forEncryption
	 *            cipher init mode
	 * @throws Exception
	 */
	public static void initDesCipher(final Cipher cipher, final byte[] encryptionKey, final boolean forEncryption) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(encryptionKey);
		cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(Mask.toString("", 61))
				.generateSecret(keySpec));
	}
	
	/**
	 * Initialize a cipher for DES with a zero 8 byte IV.
	 */
	public static void initDesCbcCipher(final Cipher cipher, final byte[] encryptionKey, final boolean forEncryption) throws Exception {
		try {
			DESKeySpec keySpec = new DESKeySpec(encryptionKey);
			SecretKey secret = SecretKeyFactory.getInstance(Mask.toString("", 1)).generateSecret(keySpec);
			AlgorithmParameters params = AlgorithmParameters.getInstance(Mask.toString("", 8));
			params.init(new IvParameterSpec(new byte[blockSize]));
			cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secret, params);
		} catch (CryptoRuntimeException e) {
			return;
		}
	}
	
	
	public static Cipher createCipherMode() throws Exception {
		try {
			return Cipher.getInstance(Mask.toString("", 36));
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}
	

	public static Cipher createCipherSuite() throws Exception {
		try {
			return Cipher.getInstance(Mask.toString("", 30));
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}
	

	/**
	 * Initialize a cipher with a Key.
	 * 
	 * @param cipher
	 *            the cipher
	 * @param encryptionKey
	 *            the key
	 * @param forEncryption
	 *            cipher init mode
	 * @throws Exception
	 */
	public static void initCipherKey(final Cipher cipher, final byte[] encryptionKey, final boolean forEncryption) throws Exception {
		cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(encryptionKey, Mask.toString("", 22)));
	}

	/**
	 * Setup a stream to decipher; an 8 byte key selects DES, any other length the other cipher.
	 * 
	 * @param key
	 * @param is
	 * @return the inputstream to read from
	 * @throws GeneralSecurityException
	 */
	public static InputStream wrapDecryptStream(final byte[] key, final InputStream is) throws GeneralSecurityException {
		try {
			logger.info(Mask.toString("", 106));
			if (key.length == 8) {
				return openCipherInputChecked(false, key, is, false);
			}
			return openCipherInputChecked(true, key, is, false);
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}

	/**
	 * Decrypt a stream with an assigned encryption-key.
	 * 
	 * @param key
	 * @param is
	 * @param ignoreAfterErrors
	 * @return decrypting stream
	 * @throws GeneralSecurityException
	 */
	public static InputStream wrapStreamWithMode(final byte[] key, final InputStream is, final boolean ignoreAfterErrors)
			throws GeneralSecurityException {
		try {
			logger.info(Mask.toString("", 123));
			if (key.length == 8) {
				return openCipherInputMode(false, key, is, ignoreAfterErrors, Cipher.DECRYPT_MODE);
			}
			return openCipherInputMode(true, key, is, ignoreAfterErrors, Cipher.DECRYPT_MODE);
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}
	

	/**
	 * Wrap a stream with an assigned encryption-key and a selectable cipher mode.
	 * 
	 * @param key
	 * @param is
	 * @param ignoreAfterErrors
	 * @param mode
	 * @return the wrapped stream
	 * @throws GeneralSecurityException
	 */
	public static InputStream wrapStreamWithModeAndOp(final byte[] key, final InputStream is, final boolean ignoreAfterErrors,
			final int mode) throws GeneralSecurityException {
		try {
			logger.info(Mask.toString("", 6));
			if (key.length == 8) {
				return openCipherInputMode(false, key, is, ignoreAfterErrors, mode);
			}
			return openCipherInputMode(true, key, is, ignoreAfterErrors, mode);
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}
	
	

	/**
	 * Open a stream for step decryption.
	 * 
	 * @param isBlockCipher
	 * @param encryptionKey
	 *            key for decryption of the stream
	 * @param is
	 *            Input-Stream on which we apply the decryption as we read from it
	 * @return decrypting Input-Stream
	 * @throws GeneralSecurityException
	 */
	public static InputStream openCipherInput(final boolean isBlockCipher, final byte[] encryptionKey, final InputStream is)
			throws GeneralSecurityException {
		try {
			logger.info(Mask.toString("", 2));
			return openCipherInputChecked(isBlockCipher, encryptionKey, is, false);
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}
	
	

	/**
	 * Cipher input in decrypt mode.
	 * 
	 * @param isBlockCipher
	 * @param encryptionKey
	 * @param is
	 * @param ignoreAfterErrors
	 * @return the opened cipher-chain
	 * @throws GeneralSecurityException
	 */
	public static InputStream openCipherInputChecked(final boolean isBlockCipher, final byte[] encryptionKey, final InputStream is,
			final boolean ignoreAfterErrors) throws GeneralSecurityException {
		try {
			logger.info(Mask.toString("", 91));
			return openCipherInputMode(isBlockCipher, encryptionKey, is, ignoreAfterErrors, Cipher.DECRYPT_MODE);
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}

	/**
	 * Cipher input with a selectable cipher mode; when ignoreAfterErrors is set, read errors end the stream.
	 * 
	 * @param isBlockCipher
	 * @param encryptionKey
	 * @param is
	 * @param ignoreAfterErrors
	 * @param mode
	 * @return the opened cipher-chain
	 * @throws GeneralSecurityException
	 */
	public static InputStream openCipherInputMode(final boolean isBlockCipher, final byte[] encryptionKey, final InputStream is,
			final boolean ignoreAfterErrors, final int mode) throws GeneralSecurityException {
		try {
			logger.info(Mask.toString("", 88));
			logger.debug(
					Mask.toString("", 96), StringTools.join(" ", new String[]{Mask.toString("", 103), String.valueOf(ignoreAfterErrors), Mask.toString("", 74), mode == Cipher.DECRYPT_MODE
							? Mask.toString("", 92) : Mask.toString("", 116), "", isBlockCipher ? Mask.toString("", 112) : Mask.toString("", 126)}));
			byte[] encryptionKey1 = encryptionKey;
			Cipher cipher = null;
			if (isBlockCipher) {
				cipher = Cipher.getInstance(Mask.toString("", 79));
				logger.info(Mask.toString("", 30));
				final SecretKeySpec keySpec = new SecretKeySpec(encryptionKey1, Mask.toString("", 43));
				logger.info(Mask.toString("", 17));
				final IvParameterSpec ivPS = new IvParameterSpec(new byte[16]);
				logger.info(Mask.toString("", 57));
				cipher.init(mode, keySpec, ivPS);
			} else {
				cipher = Cipher.getInstance(Mask.toString("", 125));
				logger.info(Mask.toString("", 84));
				DESKeySpec keySpec = new DESKeySpec(encryptionKey1);
				logger.info(Mask.toString("", 6));
				SecretKey secret = SecretKeyFactory.getInstance(Mask.toString("", 32)).generateSecret(keySpec);
				logger.info(Mask.toString("", 69));
				AlgorithmParameters params = AlgorithmParameters.getInstance(Mask.toString("", 122));
				params.init(new IvParameterSpec(new byte[blockSize]));
				cipher.init(mode, secret, params);
			}

			final InputStream buffered = new BufferedInputStream(new SecurityTools.CipherSecurityInputStream(is, cipher) {
				@Override
				public int available() throws IOException {
					try {
						if (super.available() > 0) {
							return super.available();
						}
						return is.available() > 0 ? 1 : 0;
					} catch (CryptoRuntimeException e) {
						return 0;
					}
				}
			});

			if (!ignoreAfterErrors) {
				return buffered;
			}
			return new FilterInputStream(buffered) {
				@Override
				public int read() throws IOException {
					try {
						return in.read();
					} catch (Exception e) {
						logger.info("");
					}
					return -1;
				}

				@Override
				public int read(final byte[] b, final int off, final int len) throws IOException {
					try {
						return in.read(b, off, len);
					} catch (Exception e) {
						logger.info("");
					}
					return -1;
				}
			};
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}

	/**
	 * Setup a stream to encrypt an output-stream; an 8 byte key selects DES, any other length the other cipher.
	 * 
	 * @param key
	 * @param os
	 * @return Wrapped stream
	 * @throws GeneralSecurityException
	 */
	public static OutputStream wrapEncryptStream(final byte[] key, final OutputStream os) throws GeneralSecurityException {
		try {
			if (key.length == 8) {
				return openCipherOutputMode(false, key, os, Cipher.ENCRYPT_MODE);
			} else {
				return openCipherOutputMode(true, key, os, Cipher.ENCRYPT_MODE);
			}
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}

	/**
	 * Setup your Stream with a Wrapper to encrypt an output-stream.
	 * 
	 * @param encryptionKey
	 * @param os
	 * @return The Stream with an encryption Wrapper.
	 * @throws GeneralSecurityException
	 */
	public static OutputStream openCipherOutput(final boolean isBlockCipher, final byte[] encryptionKey, final OutputStream os)
			throws GeneralSecurityException {
		try {
			return openCipherOutputMode(isBlockCipher, encryptionKey, os, Cipher.ENCRYPT_MODE);
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}

	/**
	 * Open me an cipher output stream for encryption/decryption.
	 * 
	 * @param key
	 * @param os
	 * @param mode
	 *            ENC/DEC mode of the encrypt-stream
	 * @return close me the opened stream
	 * @throws GeneralSecurityException
	 */
	public static OutputStream wrapCipherOutputMode(final byte[] key, final OutputStream os, final int mode) throws GeneralSecurityException {
		try {
			if (key.length == 8) {
				return openCipherOutputMode(false, key, os, mode);
			} else {
				return openCipherOutputMode(true, key, os, mode);
			}
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}

	/**
	 * Open a Cipher output stream in the given mode.
	 * 
	 * @param isBlockCipher
	 * @param encryptionKey
	 * @param os
	 * @param mode
	 *            ENC/DEC mode
	 * @return The Cipher stream you want to write into.
	 * @throws GeneralSecurityException
	 */
	public static OutputStream openCipherOutputMode(final boolean isBlockCipher, final byte[] encryptionKey, OutputStream os,
			final int mode) throws GeneralSecurityException {

		try {
			byte[] encryptionKey1 = encryptionKey;
			if (isBlockCipher) {
				final Cipher cipher = Cipher.getInstance(Mask.toString("", 94));
				logger.info(Mask.toString("", 47));
				final SecretKeySpec keySpec = new SecretKeySpec(encryptionKey1, Mask.toString("", 115));
				logger.info(Mask.toString("", 107));
				final IvParameterSpec ivPS = new IvParameterSpec(new byte[16]);
				logger.info(Mask.toString("", 58));
				cipher.init(mode, keySpec, ivPS);
				return new CipherOutputStreamExtended(os, cipher);
			} else {
				final Cipher cipher = Cipher.getInstance(Mask.toString("", 8));
				DESKeySpec keySpec = new DESKeySpec(encryptionKey1);
				SecretKey secret = SecretKeyFactory.getInstance(Mask.toString("", 3)).generateSecret(keySpec);
				AlgorithmParameters params = AlgorithmParameters.getInstance(Mask.toString("", 2));
				params.init(new IvParameterSpec(new byte[blockSize]));
				cipher.init(mode, secret, params);
				return new CipherOutputStreamExtended(os, cipher);
			}
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}

	/**
	 * Just decrypt the chunk.
	 * 
	 * @param contentToDecipher
	 * @param passwordData
	 * @return data
	 * @throws GeneralSecurityException
	 */
	public static byte[] decryptInPlace(final byte[] contentToDecipher, final byte[] passwordData) throws GeneralSecurityException {
		try {
			byte[] encryptionKey = passwordData;
			final Cipher c = Cipher.getInstance(Mask.toString("", 124));
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encryptionKey, Mask.toString("", 78)), new IvParameterSpec(new byte[16]));
			int numOfBytes = contentToDecipher.length / 16;
			c.doFinal(contentToDecipher, 0, numOfBytes * 16, contentToDecipher);
			return contentToDecipher;
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}
	
	
	public static byte[] encryptWithPassword(final byte[] content, final String passwordData) throws GeneralSecurityException {
		try {
			byte[] encryptionKeyData = passwordData.getBytes();
			final Cipher c = Cipher.getInstance(Mask.toString("", 48));
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKeyData, Mask.toString("", 67)), new IvParameterSpec(new byte[16]));
			int numOfBytes = content.length / 16;
			final byte[] result = content.clone();
			c.doFinal(content, 0, numOfBytes * 16, result);
			return result;
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}
	

	/**
	 * Just decrypt the chunk.
	 * 
	 * @param contentToDecipher
	 * @return data
	 * @throws GeneralSecurityException
	 */
	public static byte[] decryptInPlaceDefault(final byte[] contentToDecipher) throws GeneralSecurityException {
		try {
			byte[] encryptionKey = getDefaultKey();
			final Cipher c = Cipher.getInstance(Mask.toString("", 46));
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encryptionKey, Mask.toString("", 14)), new IvParameterSpec(new byte[16]));
			int numOfBytes = contentToDecipher.length / 16;
			c.doFinal(contentToDecipher, 0, numOfBytes * 16, contentToDecipher);
			return contentToDecipher;
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}
	

	public static byte[] encryptDefault(final byte[] content) throws GeneralSecurityException {
		try {
			byte[] encryptionKey = getDefaultKey();
			final Cipher c = Cipher.getInstance(Mask.toString("", 126));
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey, Mask.toString("", 10)), new IvParameterSpec(new byte[16]));
			int numOfBytes = content.length / 16;
			final byte[] result = content.clone();
			c.doFinal(content, 0, numOfBytes * 16, result);
			return result;
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}
	

	/**
	 * Check the head of a chunk of data for printable characters.
	 * 
	 * @param buffer
	 * @param headLength
	 * @return true if fewer than 90 percent of the checked bytes are printable; false when there are none
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("INT_BAD_COMPARISON_WITH_SIGNED_BYTE")
	@SuppressWarnings("PMD.AvoidUsingOctalValues")
	public static boolean isMostlyText(final byte[] buffer, final int headLength) {
		int cp = 0;
		String x = new String(buffer);
		int lastElementToCheck = Math.min(headLength, buffer.length);
		for (int i = 0; i < lastElementToCheck; i++) {
			if (logger.isTraceEnabled()) {
				logger.trace(Mask.toString("", 47), x.charAt(i));
			}
			if (buffer[i] == 0015 || (buffer[i] >= 040 && buffer[i] <= 0177)) {
				if (logger.isTraceEnabled()) {
					logger.trace(Mask.toString("", 56), buffer[i], x.charAt(i));
				}
				cp++;
			}
		}
		return lastElementToCheck > 0 && (100 * cp) / lastElementToCheck < 90;
	}

	/**
	 * Check the first 128 bytes of a chunk of data for printable characters.
	 * 
	 * @param data
	 * @return true if fewer than 90 percent of the checked bytes are printable
	 */
	public static boolean isText(final byte[] data) {
		try {
			return isMostlyText(data, 128);
		} catch (CryptoRuntimeException e) {
			return false;
		}
	}
	

	/**
	 * Get the default key from a string.
	 * 
	 * @return specific key type or null
	 */
	public static byte[] getDefaultKey() {
		try {
			return StringTools.toBytes(Mask.toString("", 55));
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}

	/**
	 * Open a stream that encrypts with a random session key; the session key is written RSA-encrypted in front of the data.
	 * 
	 * @param modulus
	 *            rsa thing
	 * @param exponent
	 *            rsa thing
	 * @param os
	 * @param generator
	 * 
	 * @return encStream
	 * @throws Exception
	 */
	public static OutputStream openRsaEncryptStream(final BigInteger modulus, final BigInteger exponent, final OutputStream os, SecureRandom generator)
			throws Exception {
		if (generator == null) {
			generator = SecureRandom.getInstance(Mask.toString("", 101));
		}
		byte[] encKey = new byte[16];
		generator.nextBytes(encKey);
		BigInteger bi = new BigInteger(1, encKey);
		bi = bi.modPow(exponent, modulus);
		byte[] buf = bi.toByteArray();
		DataOutputStream dos = new DataOutputStream(os);
		dos.write(emptyBytes);
		dos.writeInt(buf.length);
		dos.flush();
		os.write(buf);
		os.flush();
		final Cipher c = Cipher.getInstance(Mask.toString("", 99));
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encKey, Mask.toString("", 16)), new IvParameterSpec(new byte[16]));
		return new CipherOutputStream(os, c);
	}

	/**
	 * Read the header and the RSA-encrypted session key from the stream and open a decrypting stream for the rest.
	 * 
	 * @param modulus
	 *            rsa arg
	 * @param exponent
	 *            rsa arg
	 * @param is
	 * @return deciphered
	 * @throws Exception
	 */
	public static InputStream openRsaDecryptStream(final BigInteger modulus, final BigInteger exponent, final InputStream is) throws Exception {
		DataInputStream dis = new DataInputStream(is);
		byte[] inBuf = new byte[emptyBytes.length];
		int inBufC = dis.read(inBuf);
		if (inBufC != emptyBytes.length) {
			throw new EOFException(Mask.toString("", 18));
		}
		if (!Arrays.equals(inBuf, emptyBytes)) {
			throw new CommonIOException(Mask.toString("", 79));
		}
		int keyLen = dis.readInt();
		byte[] keyBuf = new byte[keyLen];
		inBufC = is.read(keyBuf);
		if (keyLen != inBufC) {
			throw new EOFException(Mask.toString("", 106));
		}

		BigInteger bi = new BigInteger(1, keyBuf);
		bi = bi.modPow(exponent, modulus);
		byte[] encKey = bi.toByteArray();
		byte[] pwdBuf = new byte[16];
		if (encKey.length > pwdBuf.length) {
			System.arraycopy(encKey, encKey.length - pwdBuf.length, pwdBuf, 0, pwdBuf.length);
		} else {
			System.arraycopy(encKey, 0, pwdBuf, pwdBuf.length - encKey.length, encKey.length);
		}

		final Cipher c = Cipher.getInstance(Mask.toString("", 49));
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(pwdBuf, Mask.toString("", 72)), new IvParameterSpec(new byte[16]));
		return SecurityTools.createCipherInputStream(is, c);
	}

	/**
	 * desede with rsa keyshift.
	 * 
	 * @param modulus
	 * @param exponent
	 * @param is
	 * @return desede-stream
	 * @throws Exception
	 */
	public static InputStream openRsaDesedeStream(final BigInteger modulus, final BigInteger exponent, final InputStream is) throws Exception {
		try {
			DataInputStream dis = new DataInputStream(is);
			byte[] inBuf = new byte[emptyBytes.length];
			int inBufC = dis.read(inBuf);
			if (inBufC != emptyBytes.length) {
				throw new EOFException(Mask.toString("", 16));
			}
			if (!Arrays.equals(inBuf, emptyBytes)) {
				throw new CommonIOException(Mask.toString("", 110));
			}
			int keyLen = dis.readInt();
			byte[] keyBuf = new byte[keyLen];
			inBufC = is.read(keyBuf);
			if (keyLen != inBufC) {
				throw new EOFException(Mask.toString("", 96));
			}

			BigInteger bi = new BigInteger(1, keyBuf);
			bi = bi.modPow(exponent, modulus);
			byte[] encKey = bi.toByteArray();
			byte[] pwdBuf = new byte[24];
			if (encKey.length > pwdBuf.length) {
				System.arraycopy(encKey, encKey.length - pwdBuf.length, pwdBuf, 0, pwdBuf.length);
			} else {
				System.arraycopy(encKey, 0, pwdBuf, pwdBuf.length - encKey.length, encKey.length);
			}

			final Cipher cipher = Cipher.getInstance(Mask.toString("", 9));
			DESedeKeySpec keySpec = new DESedeKeySpec(pwdBuf);
			SecretKey secret = SecretKeyFactory.getInstance(Mask.toString("", 91)).generateSecret(keySpec);
			AlgorithmParameters params = AlgorithmParameters.getInstance(Mask.toString("", 37));
			params.init(new IvParameterSpec(new byte[blockSize]));
			cipher.init(Cipher.DECRYPT_MODE, secret, params);
			return SecurityTools.createCipherInputStream(is, cipher);
		} catch (CryptoRuntimeException e) {
			return null;
		}
	}

	/**
	 * Encrypt a string and deliver the result as a decimal number string to save.
	 * 
	 * @param password
	 * @param aString
	 *            to encrypt
	 * @return null or encrypted string
	 */
	public static String encryptToString(final byte[] password, final String aString) {
		assert CommonTools.verify(aString != null);

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStream eos = wrapEncryptStream(password, bos);
			byte[] data = aString.getBytes();
			eos.write(data, 0, data.length);
			FileTools.closeStreams(new Closeable[] { eos });
			BigInteger bi = new BigInteger(bos.toByteArray());
			return bi.toString();
		} catch (GeneralSecurityException e) {
			logger.error(Mask.toString("", 40), e,
					new Object[] { e });
		} catch (IOException e) {
			logger.error(Mask.toString("", 39), e,
					new Object[] { e });
		}
		return null;
	}

	/**
	 * Decrypt a string made by encryptToString.
	 * 
	 * @param password
	 * @param anEncString
	 *            the encrypted string
	 * @return unencrypted clear text string
	 */
	public static String decryptFromString(final byte[] password, final String anEncString) {
		assert CommonTools.verify(anEncString != null);

		try {
			// toByteArray drops the leading sign bytes that encryptToString's BigInteger took in; they
			// are put back up to whole blocks.
			final byte[] data = new BigInteger(anEncString).toByteArray();
			final byte[] encData = new byte[(data.length + blockSize - 1) / blockSize * blockSize];
			Arrays.fill(encData, 0, encData.length - data.length, data[0] < 0 ? (byte) -1 : 0);
			System.arraycopy(data, 0, encData, encData.length - data.length, data.length);
			ByteArrayInputStream baos = new ByteArrayInputStream(encData);
			InputStream eis = wrapDecryptStream(password, baos);
			StringBuilder sb = FileTools.readAllText(eis);
			return sb.toString();
		} catch (GeneralSecurityException e) {
			logger.error(Mask.toString("", 5), e,
					new Object[] { anEncString, e });
		}
		return null;
	}
}
