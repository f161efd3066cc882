/*
 * Material whose color comes only from the given texture, because color influence is zeroed.
 */
package com.briviza.core.ui.opengl.utils

import org.rajawali3d.materials.Material
import org.rajawali3d.materials.textures.ATexture

class TextureMaterial(texture: ATexture) : Material() {
    init {
        colorInfluence = 0f
        addTexture(texture)
    }
}
