/*
 * Decrypts AES/ECB data into text, reads an encrypted file through a decrypting stream and writes
 * it out wrapped or plain, gunzips files and Base64-encodes whole files. encryptFile first reads
 * the source's last cipher block through readLastByte to get its PKCS5 pad length, stores it in an
 * EncryptionInfo and passes that to copyWithEncryption. Every method logs its failures under
 * logTag instead of throwing, except that copyWithEncryption can throw FileNotFoundException when
 * a stream cannot be opened.
 */
package unnamed;

import android.util.Base64;

import com.zalrenex.openssl.MaaSCbcEncryption;
import com.zalrenex.openssl.MaaSEcbEncryption;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption and decryption helper
 */
public class FileCrypto {

	public String decryptToString(byte[] fileBytes,
			byte[] keyBytes, boolean isGzipFormat) {
		// Null or empty input returns an empty string, while any decryption or unzip failure
		// returns null, so callers can tell "nothing" from "failed".
		if (fileBytes == null || fileBytes.length == 0) {
			return "";
		}
		String returnString = null;
		StringWriter streamWriter = null;
		InputStreamReader gReader = null;
		try {

			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] clearText = cipher.doFinal(fileBytes, 0, fileBytes.length);
			if (!isGzipFormat) {
				// Without gzip, the clear bytes become a String in the platform default charset,
				// whereas the gzip path below decodes them as UTF-8.
				returnString = new String(clearText);
			} else {
				// Handle GZIP format
				ByteArrayInputStream in = new ByteArrayInputStream(clearText);
				GZIPInputStream gZipInputStream = new GZIPInputStream(in);
				gReader = new InputStreamReader(gZipInputStream, "UTF-8");
				streamWriter = new StringWriter();

				char[] buffer = new char[1024];
				int read;
				// read returns -1 at end of stream, which ends the loop, and each chunk is at most
				// 1024 chars.
				while ((read = gReader.read(buffer)) > 0) {
					streamWriter.write(buffer, 0, read);
				}
				returnString = streamWriter.toString();
			}
		} catch (NoSuchAlgorithmException e) {
			Logger3.error(logTag,e,"Algorithm not found while decrypting");
		} catch (NoSuchPaddingException e) {
			Logger3.error(logTag,e,"No such padding while decrypting");
		} catch (InvalidKeyException e) {
			Logger3.error(logTag,e,"Invalid key during decryption");
		} catch (IllegalBlockSizeException e) {
			Logger3.error(logTag,e,"IllegalBlockSize during decryption");
		} catch (BadPaddingException e) {
			Logger3.error(logTag,e,"Error decrypting with encryption key");
		} catch (IOException e) {
			// unable to decompress gzip file
			Logger3.error(logTag,e,"Error unzipping with encryption key");
		} finally {
			// close all resources
			try {
				if (gReader != null)
					gReader.close();
				if (streamWriter != null)
					streamWriter.close();

			} catch (IOException e) {
				Logger3.warn(logTag,"Error closing zip streams");
			}
		}
		return returnString;
	}
	
	public static void encryptFile(byte[] encryptionKey, File in, File out,boolean useSecurityWrapper,String origFileName) throws FileNotFoundException {
		String key = Base64.encodeToString(encryptionKey, Base64.DEFAULT);
		// The key goes into EncryptionInfo as a Base64 string, since that is how it holds keys.
		EncryptionInfo keyData = new EncryptionInfo(key,0,CipherType.AES_128_ECB_PKCS5,null);
		//Set pad length
		int padLen = readLastByte(in,CipherType.AES_128_ECB_PKCS5,encryptionKey,null);
		keyData.setPadLength(padLen);
		copyWithEncryption(in, out, useSecurityWrapper,origFileName, keyData);
	}
	
	private static void copyWithEncryption(File in, File out,boolean useSecurityWrapper,String origFileName,EncryptionInfo keyData) throws FileNotFoundException {
		// The source is read through a DecryptingInputStream built from keyData, so bytes reach
		// the output already decrypted.
		InputStream inputStream = new DecryptingInputStream(in,true,keyData);
		OutputStream encryptedOutStream = null;
		try {
			if(useSecurityWrapper)
				encryptedOutStream = new EncryptingOutputStream(out,true,origFileName,DocumentSource.MAASDOC);
			else
				encryptedOutStream = new FileOutputStream(out);
		} finally {
			// A null output stream means its constructor threw, so the input stream is closed here
			// before the exception leaves the method.
			if (encryptedOutStream == null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger3.error(logTag,e, "Error closing stream");
				}
			}
		}
		// Transfer bytes from in to out
        byte[] buf = new byte[8*1024];
        int len;
        try {
			// Bytes move in 8 KiB chunks, and a copy error is only logged, so the output may hold
			// part of the data when both streams are closed.
			while ((len = inputStream.read(buf,0,buf.length)) > 0) {
			    encryptedOutStream.write(buf, 0, len);
			}
		} catch (IOException e) {
			Logger3.error(logTag,e, "Error while copying");
		}finally{
			try{
				encryptedOutStream.close();
			}catch(IOException e){
				Logger3.error(logTag,e, "Error closing stream");
			}
			try{
				inputStream.close();
			}catch(IOException e){
				Logger3.error(logTag,e, "Error closing stream");
			}
		}
	}
	
	/**
	 * Unzips a GZIP file into the output file.
	 */
	public static void gunzipFile(File inputFile,File outFile) {
		FileInputStream  fis = null;
		GZIPInputStream gZipInputStream = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(inputFile);
			gZipInputStream = new GZIPInputStream(fis);
			fos = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int len;
			// Any failure is logged and the method returns normally, keeping whatever was already
			// written to outFile.
			while((len = gZipInputStream .read(buffer)) > 0){
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			Logger3.error(logTag,e);
		} finally {
			//close resources
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				Logger3.error(logTag,e);
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				Logger3.error(logTag,e);
			}
			try {
				if (gZipInputStream != null)
					gZipInputStream.close();
			} catch (IOException e) {
				Logger3.error(logTag,e);
			}
		}
	}
	
	/**
	 * Gives the Base64 encoded string of the input file.
	 * @param file File from which you want to get the encoded string.
	 * @return Base64 encoded string of the file - NULL in case of any error/incomplete operation.
	 */
	public static String encodeFileBase64(File file)
	{
		String encodedString = null;
		
		try
		{
			// Base64.DEFAULT inserts line breaks into long output, so the result is multi-line for
			// larger files.
			encodedString = Base64.encodeToString(FileUtils3.readBytes(file), Base64.DEFAULT);
		}
		catch(Exception e)
		{
			Logger3.critical(logTag, e, "Exception while encoding file : " + file.getAbsolutePath() + " to base64 string");
		}

		return encodedString;
	}
	
	private static int readLastByte(File in,CipherType cipherMode,byte[] key, byte init_vector[]) {
		int returnVal = -1;
		long fileLength = in.length();
		// A cipher built from 16-byte AES blocks is at least one block long and a whole number of
		// blocks; an empty file or a 20-byte file fails this check and returns -1.
		if (fileLength == 0 || fileLength%16 != 0) {
			Logger3.warn(logTag,"Improperly encrypted file "+in.getAbsolutePath()+". Size: "+fileLength+" not multiple of "+(fileLength%16));
			return returnVal;
		}
		
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(in, "r");
			// Only the final 16-byte block is read, because PKCS5 padding lives there.
			raf.seek(in.length() - 16);
			byte[] lastBlock = new byte[16];
			byte[] decodedLastBlock = new byte[16];
			raf.read(lastBlock, 0, 16);
			if(cipherMode == CipherType.AES_256_CBC_PCKS7){
			   // For CBC, the block before the last one serves as the IV for decrypting the last
			   // block, and a file of exactly 16 bytes keeps the IV passed in.
			   if(in.length()>16){
				raf.seek(in.length() - 2*16);
			    raf.read(init_vector, 0, 16);
			   }
			      
			    MaaSCbcEncryption.decryptAll(lastBlock, key, init_vector, decodedLastBlock);
			}else{
				MaaSEcbEncryption.decryptAll(lastBlock, key, decodedLastBlock);
			}
			
			// Under PKCS5 the last clear byte is the pad count. For example, a 32-byte file whose
			// final block decrypts to end in 0x05 returns 5.
			returnVal = decodedLastBlock[15];
		} catch (Exception e) {
			Logger3.warn(logTag,"Error reading file "+in.getAbsolutePath());
		} finally {
			if (raf != null)
				try {
					raf.close();
				} catch (IOException e) {
					
				}
		}
		return returnVal;
	}
	
	/**
	 * The simple class name, "FileCrypto", tags every log line written here.
	 */
	private static final String logTag = FileCrypto.class.getSimpleName();
}
