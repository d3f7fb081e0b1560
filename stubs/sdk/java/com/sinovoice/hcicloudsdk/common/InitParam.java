// Stand-in for the Sinovoice HCI SDK: the settings of HciCloudSys.hciInit.
package com.sinovoice.hcicloudsdk.common;

public class InitParam extends HciParam {
}
