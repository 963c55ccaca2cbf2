/*
 * Encrypts and decrypts byte arrays and files with DES, using the given password bytes as the key.
 * Every public method funnels into crypto for encryption or decrypt for decryption, and both build
 * a fresh key and Cipher on each call, so no state is shared between calls. Encryption paths
 * report failure as null or false after printing the stack trace. desDeCrypByte lets decryption
 * exceptions reach the caller, while desDecrypFile turns them into null. The file variants hold
 * the whole content in memory and write the result in one call.
 */
package cn.xs8.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 使用DES加密与解密,密码必须8位以上
 */
public class DesUtils {

	/**
	 * 加密 // 使用DES算法
	 */
	private static byte[] crypto(byte[] data, byte[] passwordData) {
		try {
			SecureRandom sRand = new SecureRandom();
			// DESKeySpec uses only the first 8 bytes of passwordData; a shorter array throws
			// InvalidKeyException, which the catch below turns into a null result.
			DESKeySpec des = new DESKeySpec(passwordData); // 密钥至少8字节
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(des);
			// "DES" alone selects the provider's default mode and padding, so data encrypted here
			// decrypts only with a Cipher built the same way, as decrypt does.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key, sRand);
			byte[] result = cipher.doFinal(data);
			return result;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	// 解密
	private static byte[] decrypt(byte[] data, byte[] passwordData) throws Exception {
		// Unlike crypto, nothing is caught here, so a short key or a wrong password that produces
		// bad padding surfaces as an exception.
		SecureRandom sRand = new SecureRandom();
		DESKeySpec des = new DESKeySpec(passwordData); // 密钥至少8字节
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(des);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key, sRand);
		return cipher.doFinal(data);
	}

	/**
	 * 加密
	 * 
	 * @param sourceData
	 *            源数据
	 * @param passwordData
	 *            加密密码
	 * @return 加密后的数据
	 */
	public static byte[] desCrypByte(byte[] sourceData, byte[] passwordData) {
		// Returns null instead of throwing when encryption fails.
		return crypto(sourceData, passwordData);
	}

	/**
	 * 加密
	 * 
	 * @param sourceFile
	 *            要加密的文件
	 * @param targetFile
	 *            加密生成的文件
	 * @param passwordData
	 *            加密密码
	 */
	public static boolean desCrypFile(File sourceFile, File targetFile, byte[] passwordData)
			throws FileNotFoundException {
		if (!sourceFile.exists()) {
			// 源文件未找到
			throw new FileNotFoundException();
		}
		// The stream opened here is closed inside the overload it is passed to.
		return desCrypFile(new FileInputStream(sourceFile), targetFile, passwordData);
	}

	/**
	 * 加密
	 * 
	 * @param sourceFileInputStream
	 *            要加密文件得输入流
	 * @param targetFile
	 *            加密后生成的文件
	 * @param passwordData
	 *            加密密码
	 */
	public static boolean desCrypFile(InputStream sourceFileInputStream, File targetFile, byte[] passwordData)
			throws FileNotFoundException {
		byte[] encrypted;
		try {
			// The whole stream is read into one buffer sized by available(), then closed before
			// encryption starts.
			byte[] data = new byte[sourceFileInputStream.available()];
			sourceFileInputStream.read(data);
			sourceFileInputStream.close();
			encrypted = crypto(data, passwordData);
			// A null from crypto means encryption failed, and the method returns before touching
			// targetFile.
			if (null == encrypted) {
				return false;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// 目标文件已存在时不写入,直接视为成功
		FileOutputStream fos = null;
		if (targetFile.exists()) {
			return true;
		} else {
			try {
				// The file is created first and then opened for writing, so a failure at either
				// step returns false with nothing written.
				targetFile.createNewFile();
				fos = new FileOutputStream(targetFile);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		try {
			fos.write(encrypted);
			fos.flush();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when write or flush throws; finally has already closed the stream.
		return false;
	}

	/**
	 * 加密
	 * 
	 * @param sourceFileData
	 *            加密要原数据
	 * @param targetFile
	 *            加密后生成的文件
	 * @param passwordData
	 *            加密密码
	 */
	public static boolean desCrypFile(byte[] sourceFileData, File targetFile, byte[] passwordData) {
		byte[] encrypted;
		// Encryption runs before the existence check, so an existing targetFile still returns true
		// even if encryption failed.
		encrypted = crypto(sourceFileData, passwordData);

		// 目标文件已存在时不写入,直接视为成功
		FileOutputStream fos = null;
		if (targetFile.exists()) {
			return true;
		} else {
			try {
				targetFile.createNewFile();
				fos = new FileOutputStream(targetFile);

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		// The target was just created empty, so on failed encryption it is closed and deleted to
		// avoid leaving an empty file that later calls would treat as done.
		if (null == encrypted) {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			targetFile.delete();
			return false;
		}
		try {
			fos.write(encrypted);
			fos.flush();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 解密数据源
	 * 
	 * @param sourceData
	 *            源数据
	 * @param passwordData
	 *            解密密码
	 * @return 解密后的数据
	 */
	public static byte[] desDeCrypByte(byte[] sourceData, byte[] passwordData) throws Exception {
		return decrypt(sourceData, passwordData);
	}

	/**
	 * 解密
	 * 
	 * @param sourceFile
	 *            要解密的文件
	 * @param passwordData
	 *            解密密码
	 * @return 解密后的数据
	 */
	public static byte[] desDecrypFile(File sourceFile, byte[] passwordData) throws FileNotFoundException {

		// Checked up front so a missing file raises FileNotFoundException instead of a null
		// return.
		if (!sourceFile.exists()) {
			// 源文件未找到
			throw new FileNotFoundException();
		}
		InputStream is = new FileInputStream(sourceFile);
		try {
			byte[] data = new byte[is.available()];
			is.read(data);
			is.close();
			// Errors from decrypt, such as a wrong password, are caught below, and the method then
			// returns null.
			byte[] ret = decrypt(data, passwordData);
			return ret;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the stream is closed even when read or decrypt throws; on
			// success it repeats the close done in the try.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;

	}
}
