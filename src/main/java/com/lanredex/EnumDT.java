/*
 * Groups two enums whose constants each carry a fixed integer code; toString returns that code as
 * text, so String.valueOf(UserLogin) gives "1003" rather than the constant name.
 */
package com.lanredex;

public class EnumDT
{

	public enum ENUserType
	{
		UserLogin(1003),
		Facebook(1),
		Guest(1001),
		Wechat(1007);
		
        public int index;  
       
        ENUserType(int _index)
        {  
            this.index = _index;  
        }  
       
        public String toString()
        {  
            return String.valueOf(this.index);  
        }
	}
	
	public enum ENPayTypeId
	{
		Googleplay(36),
		ChannelPay(193),
		TokenPay(195);
		
        public int index;  
       
        ENPayTypeId(int _index)
        {  
            this.index = _index;  
        }  
       
        public String toString()
        {  
            return String.valueOf(this.index);  
        }
	}
}
