/*
 * Encrypts and decrypts text with AES in CBC mode and PKCS5 padding, using a key supplied by the
 * caller and one fixed class-wide IV, so the same plaintext and key always give the same
 * ciphertext. encrypt turns UTF-8 text into cipher bytes and then Base64 text via Base64Utils, and
 * decrypt runs those steps in reverse. Both methods catch every exception, print it and return "",
 * so an empty result may mean either a failure or an empty plaintext. main prints a sample JSON
 * string raw, Base64-encoded and zipped, then decrypts a prepared ciphertext and unzips the result
 * through ZipUtils.
 */
package com.wellarex.job.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密
 * 静态类
 * 使用密钥，初始向量
 */
public class AESUtils {

    /**
     * 密钥算法
     */
    private static final String KEY_ALGORITHM = "AES";

    /**
     * 加解密算法/工作模式/填充方式
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * 初始向量 16位
     */
    private static final String IV_STRING = "F/eeUmB72EHXNMA=";

    /**
     * 使用的是自定义密钥
     *
     * @param data
     * @param key
     * @return String
     * @Title: encrypt
     * @Description: AES加密
     */
    public static String encrypt(String data, String key) {
        // Any failure below falls through to the catch, so the method never throws. A null data or
        // key throws NullPointerException, which is caught and gives "".
        try {
            // Fixed UTF-8 so that decrypt, which rebuilds the string with "utf-8", gets back the
            // same characters.
            byte[] dataBytes = data.getBytes("UTF-8");
            // Uses the platform default charset, so the key's byte count, not its character count,
            // decides validity: cipher.init accepts only 16, 24 or 32 bytes and throws
            // InvalidKeyException otherwise.
            byte[] keyBytes = key.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, KEY_ALGORITHM);// 转换为AES专用密钥
            // The 16 characters of IV_STRING give the 16 bytes that CBC needs as its IV. Another
            // length would make init throw InvalidAlgorithmParameterException.
            byte[] iv = IV_STRING.getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            // A new Cipher is created on each call because Cipher instances hold state and are not
            // shared across threads here.
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);// 初始化
            // PKCS5 padding always adds 1 to 16 bytes, so the output is the next multiple of 16
            // above the input length. For example, 5 bytes become 16 and exactly 16 bytes become
            // 32.
            byte[] result = cipher.doFinal(dataBytes);
            // Base64 keeps the binary ciphertext printable so it can travel as a String and be fed
            // back to decrypt.
            return Base64Utils.encode(result); // Base64编码
        } catch (Exception e) {
            // The error is only printed. The caller sees the "" below.
            e.printStackTrace();
        }
        // Reached only after an exception, because the successful path returns inside the try.
        return "";
    }

    /**
     * 使用的自定义密钥
     *
     * @param data
     * @param key
     * @Method: decrypt
     * @Description: AES解密
     */
    public static String decrypt(String data, String key) {
        // Must use the same key bytes and the same IV_STRING as encrypt. Otherwise decryption
        // fails or yields garbage.
        try {
            byte[] keyBytes = key.getBytes();
            SecretKeySpec seckey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
            // The same fixed IV as encrypt. CBC needs the identical IV to recover the first block.
            byte[] iv = IV_STRING.getBytes();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, seckey, ivParameterSpec);// 初始化
            // data is Base64-decoded first, then decrypted and unpadded. A wrong key or corrupted
            // input most often fails the padding check with BadPaddingException, and a length that
            // is not a multiple of 16 throws IllegalBlockSizeException. Both are caught.
            byte[] result = cipher.doFinal(Base64Utils.decodeToBytes(data));
            // Decodes as UTF-8 to mirror the encoding step in encrypt.
            return new String(result, "utf-8");
        } catch (Exception e) {
            // As in encrypt, the exception is printed and swallowed.
            e.printStackTrace();
        }
        // The same "" result as for an empty plaintext, so callers cannot tell the two apart from
        // the return value.
        return "";
    }

    /**
     * Demo entry point that prints intermediate forms to the console. It encrypts nothing itself
     * and only decrypts a ready-made ciphertext.
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
        String srcString = "{\"result\":{\"data\":[{\"content\":\"null本期无预测(缺)\",\"issue\":\"5176\",\"matchItem\":\"\",\"num\":\"91125\",\"pics\":[],\"showIssue\":\"第19120期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5177\",\"matchItem\":\"\",\"num\":\"88247\",\"pics\":[],\"showIssue\":\"第19121期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5178\",\"matchItem\":\"\",\"num\":\"69213\",\"pics\":[],\"showIssue\":\"第19122期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5179\",\"matchItem\":\"\",\"num\":\"47183\",\"pics\":[],\"showIssue\":\"第19123期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5180\",\"matchItem\":\"\",\"num\":\"27091\",\"pics\":[],\"showIssue\":\"第19124期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5181\",\"matchItem\":\"\",\"num\":\"48535\",\"pics\":[],\"showIssue\":\"第19125期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5182\",\"matchItem\":\"\",\"num\":\"18919\",\"pics\":[],\"showIssue\":\"第19126期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5183\",\"matchItem\":\"\",\"num\":\"28023\",\"pics\":[],\"showIssue\":\"第19127期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5184\",\"matchItem\":\"\",\"num\":\"06403\",\"pics\":[],\"showIssue\":\"第19128期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5185\",\"matchItem\":\"\",\"num\":\"54052\",\"pics\":[],\"showIssue\":\"第19129期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5186\",\"matchItem\":\"\",\"num\":\"72533\",\"pics\":[],\"showIssue\":\"第19130期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5187\",\"matchItem\":\"\",\"num\":\"62771\",\"pics\":[],\"showIssue\":\"第19131期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5188\",\"matchItem\":\"\",\"num\":\"59321\",\"pics\":[],\"showIssue\":\"第19132期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5189\",\"matchItem\":\"\",\"num\":\"19732\",\"pics\":[],\"showIssue\":\"第19133期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5190\",\"matchItem\":\"\",\"num\":\"41911\",\"pics\":[],\"showIssue\":\"第19134期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5191\",\"matchItem\":\"\",\"num\":\"09455\",\"pics\":[],\"showIssue\":\"第19135期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5192\",\"matchItem\":\"\",\"num\":\"93987\",\"pics\":[],\"showIssue\":\"第19136期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5193\",\"matchItem\":\"\",\"num\":\"77619\",\"pics\":[],\"showIssue\":\"第19137期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5194\",\"matchItem\":\"\",\"num\":\"00749\",\"pics\":[],\"showIssue\":\"第19138期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5195\",\"matchItem\":\"\",\"num\":\"40613\",\"pics\":[],\"showIssue\":\"第19139期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5196\",\"matchItem\":\"\",\"num\":\"15402\",\"pics\":[],\"showIssue\":\"第19140期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5197\",\"matchItem\":\"\",\"num\":\"00408\",\"pics\":[],\"showIssue\":\"第19141期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5198\",\"matchItem\":\"\",\"num\":\"08307\",\"pics\":[],\"showIssue\":\"第19142期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5199\",\"matchItem\":\"\",\"num\":\"58198\",\"pics\":[],\"showIssue\":\"第19143期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5200\",\"matchItem\":\"\",\"num\":\"48959\",\"pics\":[],\"showIssue\":\"第19144期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5201\",\"matchItem\":\"\",\"num\":\"08832\",\"pics\":[],\"showIssue\":\"第19145期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5202\",\"matchItem\":\"\",\"num\":\"37425\",\"pics\":[],\"showIssue\":\"第19146期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5203\",\"matchItem\":\"\",\"num\":\"53462\",\"pics\":[],\"showIssue\":\"第19147期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5204\",\"matchItem\":\"\",\"num\":\"19157\",\"pics\":[],\"showIssue\":\"第19148期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5205\",\"matchItem\":\"\",\"num\":\"88052\",\"pics\":[],\"showIssue\":\"第19149期\",\"state\":\"0\"},{\"content\":\"null本期无预测(缺)\",\"issue\":\"5206\",\"matchItem\":\"\",\"num\":\"96637\",\"pi";
        // Prints the raw sample for comparison with the encoded and zipped forms below.
        System.out.println("原字符串：" + srcString);
        // Base64 of the plain text, shown so its length can be compared with the zipped output on
        // the next line.
        System.out.println("base64原字符串：" + Base64Utils.encode(srcString));
        // The zipped form that ZipUtils produces, which is the kind of input the final unzip step
        // expects to get back after decryption.
        System.out.println("字符串Base64(Zip(srcString))：" + ZipUtils.zipString(srcString));
        // 16 ASCII characters give 16 key bytes, which selects AES-128 in encrypt and decrypt.
        String key = "YOUR_16_BYTE_KEY";
        // 预先加密好的示例密文
        String encryptResult = "HzdD+J93naBZBW/PdJZEV/ItLcsgxqX94ZZv1mAifgo7SAvYHbxnLM9xL5fSDtcX5kG+ZCP8OEiIY6c7IdeKiAUjq0tnLWD8q4Yxj9MsdOPfkHIRZ6b7qKyp8OB3dnA/Sju7YIKaZdnm+LEmX1j3vh/Wd5OED4r5DHg/WSAYoj5mAdSqr6FJ65o0qsJ5w6Z3aGvnFBNQqCxW8VOK7qZg7+XUSavpJGYJgcpflp87zrKQIOJFWUYqT/WVB0RsFWF0qV8bJ+CSTm1qlPFZ7X1NrRtJlPIVXwipjpFoQG9ys9vUHFovUQgMEubGtz7n++0rtHF8onk2iLkRXdpMUEAyymtEx8+NudNGM1sxBsrksz4wySyHN8fRozTEw34Q3eXaOYCJAXkbBE++d+KoN/MlD4YJingHaaGmaKV7kPq/w0n/mt/tF8dk+IUFNxaswqPUvZf8ub6tF6yYzbxJqksBTC9oQoHthpDo+giMXmh66X8YappAAPIJ8hA+WZZWRKIyNznCEmorhh60ynKoPb0EsA7acoiZmsoc3+ljX3uf1hYOyVmJnfPoD4BJfP78tiw8ibhpIyrZGNG3uU6KWVpSsOl8312cwSti4WSOfMsXQisehPozfdNEhXz+yXntUaH0H+90bBew07qUSMMNro1SmhWHrA6mPqHPuHU56iPlKEjphBP1PZZ3pFwGn5XPY9DQhp59fRjTCaYyVE5Q8L1EQoyxnXUwu9O1taFvKsi5YrcF6CICByPrUoECQgSxdcS3diFlWzLXpgMSt8sDNIqBhgOf1bWRDpYfsMMG4nzS8NkoyZcYu/rvd47qTXAiJr0FNOFykan3ZhNak5GO+hJ0/xrptCD/ciMQIItQ9FmcX4KKpwCR1yBHem2eTuKtlOyXtlUkkoZSqptj5j03hmFQlCLSQ9PrKvt9s3cTTIV/XD2dccWeAdYx7+EGeq0a/YaQUv1xuQIDjIiWYzhB9Opkwhh4VS+esy0c73n9E3Nc+H849qMgrOnzIVYPpLUtfmQdrYrSQh5c7lCeDUZnO1S7763rJKZBk/pCfsHv4AJ13muUDcK9lji7auy4v1UzyDtVMIMYAkW87dVpt0xD0hBXdT8vCI7VqCmqwHdnda8/VJEnHxQXCGh3e0Xj8WoyMApP/iJcibHFyHr3nXV5i53bIaMhkfBfRUHBkzl7f1lhwuYFX2tPEt93GbElBnZ6knoUsALxSm/tzhbqxCdnPPQCs0/atZw4AVQJkShsk5fRENlvHiDcDAlbss9Jbg7mc3DcB9tD+TISbeW1Fiq2IkMkakLOSyOEQjdSGTRyq9YLnfbsezXoHOgE7zN0QM1KrlCvSqd/mKTph5DYXIEk68kQJXhT+1h5x8CzewXoiXXCVjIvpM7p93JzHMZ5fHxgf0chFeStmmU+zbM/fuzDHsW7Zme0XZ4V77H44j2eb95LCSpuCbCpZEITycQ+Ay00PUpZ0c+OPboxqsku+3bc+EQ9zyHjywo9XkIRwQxUqhMm2OHWfuo302SsR9Q3ahT4/XdSVOPwQLzrALVbMVOryOHTOK1U2DTwnJv1VfU5KDeoZ+sGzEBIQwjzkI+CQ7hgzkKluCJ2aSOho7tXzAUHd3kA46fQwe91HfxhFjW4TxErNB4PLXbeWGZ4R+0dt+INmVtRafv4HaiYb7k+RtyJxXcy04tMlarmWjLHlumbOli33UmIy8eVlvAArvld/YdiO2XgBjgNJUfv8BNq/LGavorsnti//Z/xIObIl0+vMMjpr5SgCgQaPJTBh2+aLXO1ZrRY5Xexx5dLJQZRq8zf6F0H1GduqT6574T5Lm9Uqf3nhA0+Ry0qwYQ85vV4e7dv07lKt4Npw38ssi46RZ7SQpa1TnvJbxLIk6DZ4yN/UoGNLynI2wqnkVRPGRI0qA/7wFmJA1HfI7OckyGPIDhaS2atX3NgqztaVjbYO5ege73dCVmyUOHNfuebx+gdY9SPszQxCZR9pjFLBAST7f3RBhORDj2nmXmK89llzZY4tMs2fDbHB91gABgkYpt26Ci8vEG9OnaAeErdhPGEJLB9D2p59Hh4OhwVL8KzbzhyM47xcGicTBa0qe/meHgF/msrXQz9kAY5KLjy8PCB9t/BYmVaX2FrdPNGHHJZ4eGBfbq3hoRq7UHqZXg1VRfYsnK1mD2c5MtWbbglIxbUj4MFarhBLSTRGbCaW3W5xTd1zio63BvkYaqLg8QuWacQC1kllnY/rR5Zh+W/Fic8+jxcB/FmmuBDbugC4lL+QyMtQVgsYCg/RK0X2rHK3kjpKXj4LY03BPL2mbyGd8I2znIc7D68z2w0nZANAkBOew9KRRHWxrHBd1TBRLG7X3yEPlFF9mTgZTWvLCDcBFBgWu0c4C5BzVIq8y4q4Jt2pkrU61JX0k9T9XWowlILwOAVlcVFs83myoi2/hhkFeeHjjMXNh7RmbzJ4AKFaBuRrrWYKjjNUttcgoorrauvuLJk+5NNNYdDFJGgZuAQ12QX4w+sv//znpbsCkHdQcah8CTakkq46rd+ZwndBAw3w0mxB75fheH71FNz1NPOeKhMNBxMLcjc3RfYZ8VZneksChZA+caUAjBOICdNUjSfrSUyBsS8R3whdN8AbuMxsVsoMBB69Pvneg6Y3fv6WiH/uHFqQMSSCS/0YBMZ3HdyYiuWB9SZAjN6inU7RmQBlMDSW7p4nSyyaXZhbOTmhHYZVBqLzt8zW1qWH5kPnY9O23XFu7hREv8GAS5f3upSO6V8YimhB2Su1qEn0Rkvl1yGx6B09fLRQY9SMikSgfsvSkuEI9D3ennkJMn5oheR7a8+bEiATvJw4fq1Wn2zWPsmuY5C7NGF0RlBq0XAABGNgQ0ssJcRcOlkZClCSi2U9k50wwinivg66Px/gLBB5yIjRzEq2NLNZS+nKGc9ofHTP+XEzgGk/rd+dOdKNX7t0yKsKPeGR3T0x8sYySWg3HbT8+JL7w1uAKzj0g7JaK92MaWae8VecVlHnf9I3rXfEliAtW0qGOoZO7qfOjCIsKF8JPwBxy39bO5upJXGAJcDcM9lxLhoxPzb95KXxxeHRNbQX10tg9Zz247KfL9YY6VbZUWw1C4VPPPA3qa9nt7MqVAecxB8SaWzx3wq7E82r7BJkQU1VtHVWJoWYN8y0oC5sKD41/wBW/JT0J/mpHVebolJhnxAK48lR8W+xpj53+n62g3cwSSiol4Gd+/13Dlmu0A5d63ALMv+x3lqrDwAp9r5Vs7YrwpP9EKmnEDKy6hXgtpSShcnz90xCGq1oVEhPwyHD3OoMS0=";
        // Prints the ciphertext exactly as decrypt will receive it.
        System.out.println("最终加密后字符串：" + encryptResult);
        // Order matters: decrypt first, then unzip, the reverse of zipping and then encrypting. If
        // decryption fails, decrypt returns "" and that empty string is what unzipString receives.
        System.out.println("解密后字符串：" + ZipUtils.unzipString(decrypt(encryptResult, key)));
    }
}
