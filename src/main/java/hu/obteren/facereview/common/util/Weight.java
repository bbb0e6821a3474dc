/*
 * Stores a weight in kilograms or pounds and converts it to either unit on demand.
 */
package hu.obteren.facereview.common.util;

public class Weight {

	private float value;
	private WeightUnit weightUnit;

	public Weight(float value, WeightUnit heightUnit){
		this.value = value;
		this.weightUnit = heightUnit;
	}

	public float kgValue(){
		float kg;

		// Any unit other than LB counts as kilograms; e.g. 10 LB gives 10 × 0.453592 = 4.53592 kg.
		// A null unit throws NullPointerException here.
		switch(this.weightUnit){
			case LB:
				kg = this.value * 0.453592f;
				break;
			default:
				kg = this.value;
		}

		return kg;
	}

	public float lbValue(){
		float lb;

		switch(this.weightUnit){
			case LB:
				lb = this.value;
				break;
			default:
				lb = this.value * 2.20462f;
		}

		return lb;
	}

	/**
	 * The SI value is the kilogram value.
	 */
	public float siValue(){
		return this.kgValue();
	}
}
