/*
 * Holds one token string that is set at construction and never changed; toString prints it after a
 * "token:" prefix.
 */
package com.htc.lucy.blog;

public class AccessToken
{
    private String token;
    
    public AccessToken(String token)
    {
        this.token = token;
    }
    
    public String getToken()
    {
        return token;
    }
    
    @Override
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        buff.append("token:").append(token);
        
        return buff.toString();
    }
}
