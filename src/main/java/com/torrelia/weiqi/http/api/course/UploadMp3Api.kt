/*
 * Describes an upload to "upload/uploadMp3". It also implements RequestType, overriding
 * getBodyType to choose the FORM body type, and takes its file from a chained setter.
 */
package com.torrelia.weiqi.http.api.course

import request.RequestApi
import request.RequestType
import model.BodyType

import java.io.File

class UploadMp3Api: RequestApi, RequestType {

    /**
     * Null until setFile is called, and setFile also accepts null.
     */
    private var file: File? = null

    fun setFile(file: File?): UploadMp3Api {
        this.file = file
        return this
    }

    override fun getApi(): String {
        return "upload/uploadMp3"
    }

    override fun getBodyType(): BodyType {
        return BodyType.FORM
    }

    data class Bean(
        val mp3Url: String
    )
}
