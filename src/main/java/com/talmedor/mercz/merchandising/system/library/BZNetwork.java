/*
 * Turns strings into lowercase hex text by XOR-ing each UTF-8 byte with a repeating key, and
 * reverses this. Decoding walks the key in the same cycle as encoding, so both sides must use the
 * same key. Null or empty input gives an empty string.
 */
package com.talmedor.mercz.merchandising.system.library;

public class BZNetwork {

	private static final String DEFAULT_KEY_STRING = "ExampleKey";
	
	public static String encodeString(String inputString)
	{
		return encodeStringWithKey(inputString, DEFAULT_KEY_STRING);
	}
	
	public static String encodeStringWithKey(String inputString, String keyString)
	{
		if ((inputString==null) || (inputString.length()==0)) return "";
		StringBuilder result = new StringBuilder();
	    try 
	    {
		    byte resultBytes[] = inputString.getBytes("UTF-8");
		    int keyPos = 0;
	    	for (int i = 0; i < resultBytes.length; i++) 
	    	{	
	    		if (keyPos>=keyString.length()) keyPos = 0;
	    		// Java bytes are signed, so masking maps them into 0 to 255; for example -61
	    		// becomes 195.
	    		int encodeValue = resultBytes[i] & 0x000000FF;
	    		int keyValue = keyString.charAt(keyPos);
	    		encodeValue = encodeValue ^ keyValue;
	    		String encodedChar = Integer.toHexString(encodeValue);
	    		// Padding keeps every byte at exactly two hex digits, which the decoder's pairing
	    		// depends on.
	    		if (encodedChar.length()==1) encodedChar = "0" + encodedChar;
	    		result.append(encodedChar);
	    		keyPos++;
	    	}
	    }
	    catch (Exception e) 
	    {
	      e.printStackTrace();
	    }
		return result.toString();
	}

	public static String decodeString(String inputString)
	{
	 	return decodeStringWithKey(inputString, DEFAULT_KEY_STRING);
	}
	
	public static String decodeStringWithKey(String inputString, String keyString)
	{
		if ((inputString==null) || (inputString.length()==0)) return "";
		int keyPos=0;
		char[] inputChars = inputString.toCharArray();
		// Each output byte comes from two hex characters, so the result is half the input length.
		byte[] resultBytes = new byte[inputChars.length/2];
		for(int i =0 ; i < resultBytes.length ;i++)
		{
			if (keyPos>=keyString.length()) keyPos = 0;
			int b1 = Character.digit(inputChars[i*2], 16);
		    int b2 = Character.digit(inputChars[i*2 + 1], 16); 
		    // The first digit is the high nibble; for example "4f" gives 4<<4 | 15 = 79.
		    int value = b1 << 4 | b2;
		    int keyValue = keyString.charAt(keyPos);
	    	// XOR-ing with the same key character undoes the encoding, because (v^k)^k = v.
	    	resultBytes[i] = (byte) (value ^ keyValue);
		    keyPos++;
		}
	    String result = new String(resultBytes);
		return result;	
	}
	
}
