/*
 * Holds two encrypted values and returns them through AESCipherCrypto, giving an empty string when
 * decryption returns null; SDKCustomInitializer uses them only when the context supplies no
 * credentials.
 */
package com.here.app.wego

enum class SDKKeys(val value: String) {
    Key("sQ/uhqelNCl2OdPObWl51S0k9ZoNBB9nk5GExPxyooh6buf5ox8AqQ60JF63H0n3") {
        override fun decrypted(): String {
            return AESCipherCrypto().decrypt(value) ?: ""
        }
    },
    Secret("Ads/ISI+jaNNLvti3dytmZwIm2hhHzPg/RAttq+GBPJ4qDVMkdpgGg33G+Ahy0596MesChNxIP52vIeVzT24PzGlgWYpTGFli57+a7jjQYa9RjsCttBpfNBjS5pr9kR+X0ihbM769O5GDij4+vApuQ==") {
        override fun decrypted(): String {
            return AESCipherCrypto().decrypt(value) ?: ""
        }
    };

    abstract fun decrypted(): String
}
