package com.zalrenex.maas360.android.control.Dao.model.idcert;

public class UserCert {
}
