/*
 * Response holding one RadioStationBean as data behind a getter and setter. That bean's
 * toRadioStationModel converts it to a RadioStationModel.
 */
package com.solmedex.omsdk.net.beans;

public class GetStationByThirdCodeBean extends BaseBean{
    private RadioStationApiRespBean.RadioStationBean data;

    public RadioStationApiRespBean.RadioStationBean getData() {
        return data;
    }

    public void setData(RadioStationApiRespBean.RadioStationBean data) {
        this.data = data;
    }
}
