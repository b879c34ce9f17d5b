/*
 * Low-level helpers for the packet and settings code: writing and reading little-endian ints, a
 * byte-to-char text mapping in both directions, and helpers that copy, compare and join char
 * arrays.
 */
package unnamed;

public final class ByteUtils{
    
	/**
	 * Writes i little-endian by ORing into data, so the four target bytes must already be zero;
	 * 0x01020304 at start 0 gives bytes 04 03 02 01.
	 */
	public static final void writeInt(byte[] data, int start, int i){
		for(int j=0; j<4; j++){
			data[start+j]|=i;
			i>>=8;
		}
	}

	/**
	 * Reads four bytes little-endian, so it returns what writeInt wrote into zeroed bytes.
	 */
	public static final int readInt(byte[] data, int strt){
		int result=0;
		for(int j=3;j>=0;j--){
			result=result<<8;
 	 	 	result=result|(data[strt+j]&0xff);
		}
		return result;	
	}

	/**
	 * Maps the eighteen listed byte values to the chars shown and every other byte to the char of
	 * its unsigned value; the output is as long as the input.
	 */
	public static final char[] decodeText(byte[] s){
		char[] tmp = new char[s.length];
				
		for(int i=0; i<s.length; i++){

			switch(s[i]){
			case (byte)0xA5:tmp[i] = 0x0104;break;
			case (byte)0xB9:tmp[i] = 0x0105;break;
			case (byte)0xC6:tmp[i] = 0x0106;break;
			case (byte)0xE6:tmp[i] = 0x0107;break;
			case (byte)0xA3:tmp[i] = 0x0141;break;
			case (byte)0xB3:tmp[i] = 0x0142;break;
			case (byte)0xD3:tmp[i] = 0x00D3;break;
			case (byte)0xF3:tmp[i] = 0x00F3;break;
			
			case (byte)0x8C:tmp[i] = 0x015A;break;
			case (byte)0x9C:tmp[i] = 0x015B;break;
			case (byte)0x8F:tmp[i] = 0x0179;break;
			case (byte)0x9F:tmp[i] = 0x017A;break;
			case (byte)0xAF:tmp[i] = 0x017B;break;
			case (byte)0xBF:tmp[i] = 0x017C;break;
			
			case (byte)0xCA:tmp[i] = 0x0118;break;
			case (byte)0xEA:tmp[i] = 0x0119;break;
			case (byte)0xD1:tmp[i] = 0x0143;break;
			case (byte)0xF1:tmp[i] = 0x0144;break;
			default: tmp[i] = (char)(s[i]&0xff);
			}
		}
				
		return tmp;
	}
	
	
	/**
	 * Applies the reverse of decodeText's table; any other char keeps only its low eight bits, so
	 * chars above 0xFF outside the table do not survive.
	 */
	public static final byte[] encodeText(char[] s){
		char[] tmp2 = new char[s.length];

		for(int i=0; i<s.length; i++){
		switch(s[i]){
		case 0x0104:tmp2[i] = (char)(byte)0xA5;break;
		case 0x0105:tmp2[i] = (char)(byte)0xB9;break;
		case 0x0106:tmp2[i] = (char)(byte)0xC6;break;
		case 0x0107:tmp2[i] = (char)(byte)0xE6;break;
		case 0x0141:tmp2[i] = (char)(byte)0xA3;break;
		case 0x0142:tmp2[i] = (char)(byte)0xB3;break;
		case 0x00D3:tmp2[i] = (char)(byte)0xD3;break;
		case 0x00F3:tmp2[i] = (char)(byte)0xF3;break;
		
		case 0x015A:tmp2[i] = (char)(byte)0x8C;break;
		case 0x015B:tmp2[i] = (char)(byte)0x9C;break;
		case 0x0179:tmp2[i] = (char)(byte)0x8F;break;
		case 0x017A:tmp2[i] = (char)(byte)0x9F;break;
		case 0x017B:tmp2[i] = (char)(byte)0xAF;break;
		case 0x017C:tmp2[i] = (char)(byte)0xBF;break;
		
		case 0x0118:tmp2[i] = (char)(byte)0xCA;break;
		case 0x0119:tmp2[i] = (char)(byte)0xEA;break;
		case 0x0143:tmp2[i] = (char)(byte)0xD1;break;
		case 0x0144:tmp2[i] = (char)(byte)0xF1;break;
		
		default: tmp2[i] = (char)s[i];
		}
	}
	
    byte[] bdane = new byte[tmp2.length];

    for(int i=0; i<bdane.length; i++){ /*konwersja */	
	    bdane[i] = (byte)tmp2[i]; 
	}
	return bdane;	
	}
	
	
	public static final byte[] copyBytes(byte[] s, int pos, int len){
		byte[] tmp = new byte[len];
		System.arraycopy(s, pos, tmp, 0, len);
		return tmp;
	}

    /**
     * len is an end index, not a count: copyChars(s, 2, 5) returns s[2], s[3] and s[4].
     */
    public static final char[] copyChars(char[] s, int pos, int len){
		char[] tmp = new char[len-pos];
		System.arraycopy(s, pos, tmp, 0, tmp.length);
		return tmp;
	}
	
	
	/**
	 * Compares only up to the shorter length, so "ab" against "abc" gives 0; otherwise the first
	 * differing char decides between 1 and -1.
	 */
	public static final int compareChars(char[] s1, char[] s2){
		/*sortowanie alfabetyczne*/
		int result=0;
		int len = s1.length>s2.length?s2.length:s1.length;
		for(int i=0; i<len;i++){
			if(s1[i]>s2[i]){result=1;break;}			
			if(s1[i]<s2[i]){result=-1;break;}			
			if(s1[i]==s2[i]){result=0;}			
		}
		return result;
	}
	
    public static final char[] concatChars(char[] s1, char[] s2){
		char[] result = new char[s1.length+s2.length];
		System.arraycopy(s1, 0, result, 0, s1.length);
		System.arraycopy(s2, 0, result, s1.length, s2.length);
		return result;
	}
	

}
