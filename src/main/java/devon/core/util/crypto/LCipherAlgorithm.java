package devon.core.util.crypto;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * JDK javax.crypto.Cipher로 구현한 알고리즘.
 * 
 * <pre>
 * transformation 예) "AES" (= AES/ECB/PKCS5Padding), "AES/CBC/PKCS5Padding", "DESede"
 * </pre>
 * 
 * ECB가 아닌 블록 모드(CBC 등)에서는 암호문 앞에 IV(블록 크기만큼)를 붙인다.
 */
class LCipherAlgorithm extends LAbstractAlgorithm {

	private final String transformation;

	/**
	 * @param transformation Cipher.getInstance에 넘길 이름
	 * @throws DevonException JDK가 지원하지 않는 이름인 경우 (COR_UTL_007)
	 */
	LCipherAlgorithm(String transformation) throws DevonException {
		this.transformation = transformation.trim();
		newCipher();
	}

	protected byte[] decrypt(byte[] data, byte[] key) throws DevonException {
		try {
			Cipher cipher = newCipher();
			SecretKeySpec keySpec = new SecretKeySpec(key, getKeyAlgorithm());
			if (usesIv()) {
				int ivLength = cipher.getBlockSize();
				cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(data, 0, ivLength));
				return cipher.doFinal(data, ivLength, data.length - ivLength);
			}
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			fail("decrypt(byte[] data, byte[] key)", e);
		} catch (RuntimeException e) {
			// e.g. a cipher text shorter than the IV
			fail("decrypt(byte[] data, byte[] key)", e);
		}
		return null;
	}

	protected byte[] encrypt(byte[] data, byte[] key) throws DevonException {
		try {
			Cipher cipher = newCipher();
			// In modes with an IV, init picks a random IV, which is stored in front of the result.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, getKeyAlgorithm()));
			byte[] encrypted = cipher.doFinal(data);
			if (!usesIv()) {
				return encrypted;
			}
			byte[] iv = cipher.getIV();
			byte[] result = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return result;
		} catch (GeneralSecurityException e) {
			fail("encrypt(byte[] data, byte[] key)", e);
		}
		return null;
	}

	private Cipher newCipher() throws DevonException {
		try {
			return Cipher.getInstance(transformation);
		} catch (GeneralSecurityException e) {
			fail("newCipher()", e);
		}
		return null;
	}

	/**
	 * @return 키 알고리즘 이름 ("AES/CBC/PKCS5Padding"이면 "AES")
	 */
	private String getKeyAlgorithm() {
		int slash = transformation.indexOf('/');
		return slash < 0 ? transformation : transformation.substring(0, slash);
	}

	/**
	 * @return 모드가 지정되어 있고 ECB가 아니면 true
	 */
	private boolean usesIv() {
		String[] parts = transformation.split("/");
		return parts.length > 1 && !"ECB".equalsIgnoreCase(parts[1]);
	}

	private void fail(String method, Throwable cause) throws DevonException {
		LExceptionPitcher.throwDevonException("COR_UTL_007", new String[] { transformation }, this.getClass(), method,
				cause);
	}
}
