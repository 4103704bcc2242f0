package com.galvedor.neptune.model.Payments;

/**
 * GoRemit payout details: m* for the manual bank transfer, wc* for WeChat.
 */
public class GoRemitAccount {
    public String mRecipientName;
    public String mMobilePhone;
    public String mNationalId;
    public String mBankAccount;
    public String mBankNameCn;
    public String mBankBranchOrSwift;
    public String mBankProvinceCn;
    public String mBankProvinceEn;
    public String mBankCityCn;
    public String mBankCityEn;

    public String wcRecipientName;
    public String wcMobilePhone;
    public String wcNationalId;
    public String wcQRCodeBase64;
    public boolean wcIsQRCodeUploaded;
}
