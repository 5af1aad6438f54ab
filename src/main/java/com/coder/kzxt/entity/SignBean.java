/*
 * Holds a single sign-in number, which reads back as an empty string when unset.
 */
package com.coder.kzxt.entity;

public class SignBean {
    
    private String signInNumber;

    public String getsignInNumber() {
        return signInNumber==null?"":signInNumber;
    }

    public void setsignInNumber(String signInNumber) {
        this.signInNumber = signInNumber;
    }
}
