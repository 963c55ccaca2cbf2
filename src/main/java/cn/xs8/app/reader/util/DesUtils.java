/*
 * Encrypts and decrypts byte arrays and files with DES through javax.crypto, building a SecretKey
 * from the raw key bytes on every call. The file helpers read the whole input into memory, then
 * pass it to crypto or decrypt. desCrypFile writes the result to the output file, and
 * desDecrypFile returns it. Encryption swallows every failure and returns null. Decryption throws,
 * except in the file variant, which turns failures into a null return.
 */
package cn.xs8.app.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 文件加解密工具
 */
public class DesUtils {

	
	/**
	 * DES加密,失败时返回null
	 */
	private static byte[] crypto(byte[] data, byte[] key)
	{
		byte[] bt = null;

		try
		{
			SecureRandom sr = new SecureRandom();
			// DESKeySpec uses the first 8 bytes of key and throws if fewer than 8 are given.
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey sk = skf.generateSecret(dks);

			// The bare "DES" transformation means the provider's default mode and padding; decrypt
			// asks for the same string, so the two sides match.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, sk, sr);

			bt = cipher.doFinal(data);

		} catch (Throwable e)
		{
			// Catching Throwable means a bad key or a cipher error leaves bt null.
			e.printStackTrace();
		}

		return bt;
	}
	
	
	/**
	 * DES解密
	 */
	private static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		// 生成一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 从原始密钥数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密钥工厂，然后用它把DESKeySpec转换成SecretKey
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance("DES");
		// 用密钥初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		// 正式执行解密操作
		return cipher.doFinal(data);
	}
	
	/**
	 * 加密<code>Byte</code>[]
	 * @param data
	 * @param keyData
	 * @return
	 */
	public static byte[] desCrypByte(byte[] data,byte[] keyData){
		return crypto(data, keyData);
	}
	/**
	 * 加密文件
	 * @param in 输入文件
	 * @param out 输出文件
	 * @param keyData 密码
	 * @return 是否成功
	 */
	public static boolean desCrypFile(File in,File out,byte[] keyData) throws FileNotFoundException{
		if(!in.exists()){
			// A missing input is reported before any stream is opened.
			throw new FileNotFoundException();
		}
		FileInputStream fis = new FileInputStream(in);
        boolean result=false;
		try {
			// available() is taken as the whole file size for this single read.
			byte[] data = new byte[fis.available()];
			fis.read(data);
			fis.close();
	        byte[] outData=crypto(data, keyData);
			// createNewFile leaves an existing file alone; FileOutputStream then truncates it
			// before writing.
			out.createNewFile();
			FileOutputStream fos=new FileOutputStream(out);
			fos.write(outData);
			fos.flush();
			fos.close();
			// True only once the write has finished; any IOException on the way gives false.
			result=true;
		} catch (IOException e) {
			e.printStackTrace();
			result=false;
		}
		return result;
	}	
	
	/**
	 * des 解密加密数据
	 * @param data 加密数据 <code>Byte</code> 格式
	 * @param keyData 密码
	 * @return
	 */
	public static byte[] desDeCrypByte(byte[] data,byte[] keyData) throws Exception{
		// Cipher errors such as a wrong key or bad padding reach the caller as exceptions.
		return decrypt(data, keyData);
	}
	
	public static byte[] desDecrypFile(File input,byte[] keyData) throws FileNotFoundException{
		if(!input.exists()){
			throw new FileNotFoundException();
		}
		FileInputStream fis = new FileInputStream(input);
		try {
			byte[] data = new byte[fis.available()];		
			fis.read(data);
			fis.close();
			return decrypt(data, keyData);				
		} catch (IOException e) {
			System.out.println("DesUtils.desDecrypFile()"+e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			System.out.println("DesUtils.desDecrypFile()"+e.getMessage());
			e.printStackTrace();
		}
		// Reached after a read failure or a decryption failure, so null covers both.
		return null;	
	}
}
