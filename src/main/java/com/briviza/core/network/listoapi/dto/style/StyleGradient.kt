package com.briviza.core.network.listoapi.dto.style

/**
 * Specifies the background gradient
 */
data class StyleGradient(
    val colors: List<String> = emptyList(),
    val angle: Angle? = null,
    val locations: List<Float> = emptyList()
) {
    /**
     * Specifies the gradient angle
     */
    enum class Angle {
        /**
         * These constants have no SerializedName, so the wire value must equal the constant name,
         * for example "TL_BR".
         */
        T_B,
        B_T,
        R_L,
        L_R,
        TL_BR,
        TR_BL,
        BL_TR,
        BR_TL
    }
}
