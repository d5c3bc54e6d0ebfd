package com.bradelix.revtwolibcore.util;

import com.bradelix.revtwolibmodels.models.RegistrationModel;
import com.bradelix.revtwolibmodels.utils.HashUtils;

public class LibraryUtils {

    /**
     * The message authentication code of the device: HMAC-SHA256 of the device and product ids
     * under the secret key.
     */
    public static String getMac(RegistrationModel registrationModel) {
        return HashUtils.getSHA256KeyData(registrationModel.getDeviceId() + registrationModel.getProductId(),
                registrationModel.getSecretKey());
    }
}
